/*
 * Supplies the navigation drawer's rows: one row per string in the given array, each row showing
 * that string in its countryName text view. The constructor takes the inflater from the activity's
 * context, and every getView call inflates a new row from it.
 */
package hr.in2.weatherapp.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hr.in2.goran.weather.R;
import hr.in2.weatherapp.ui.MainActivity;

public class WeatherCountryListViewAdapter extends BaseAdapter{



    private Context context;
    private String[] countryList;

    private LayoutInflater inflater=null;
    public WeatherCountryListViewAdapter(MainActivity mainActivity, String[] cityArray) {
        context=mainActivity;
        countryList = cityArray;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return countryList.length;
    }



    @Override
    public Object getItem(int position) {

        // Returns the position rather than the city string, so callers read the name from the
        // row's text view instead.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private class Holder
    {
        TextView countryName;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is not reused; the Holder only
        // groups this row's lookup.
        Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.countrylist, parent, false);
        holder.countryName=(TextView) rowView.findViewById(R.id.countryName);
        holder.countryName.setText(countryList[position]);

        return rowView;
    }
}
