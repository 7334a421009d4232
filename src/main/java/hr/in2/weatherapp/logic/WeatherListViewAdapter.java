/*
 * Turns parallel arrays of forecast Weather objects and icon bitmaps into list rows, matched by
 * position, each showing a date/time, an icon and minimum and maximum temperatures. HttpWorker
 * builds a new instance after each download, and getCount follows the length of the Weather array
 * alone.
 */
package hr.in2.weatherapp.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.in2.goran.weather.R;
import hr.in2.weatherapp.model.Weather;
import hr.in2.weatherapp.ui.MainActivity;

public class WeatherListViewAdapter extends BaseAdapter{



    Context context;
    Weather[] weathers=null;

    /**
     * Indexed by the same position as weathers; the array may be longer than weathers, and only
     * the first getCount slots are read.
     */
    Bitmap[] bitmap;

    int[] imageId;

    private LayoutInflater inflater=null;
    public WeatherListViewAdapter(MainActivity mainActivity, Weather[] weathers, Bitmap[] bitmap) {
        context=mainActivity;
        this.weathers=weathers;
        this.bitmap = bitmap;

        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return weathers.length;
    }



    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class Holder
    {
        ImageView iconImage;
        TextView minTemp;
        TextView maxTemp;
        TextView dateTime;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder=new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.listitem, parent, false);

        holder.dateTime = (TextView) rowView.findViewById(R.id.dateTime);

        // timeDate must contain at least one space, because both date[0] and date[1] are read.
        // Each piece is wrapped in black font markup that Html.fromHtml renders, and the pieces
        // are joined again with a space.
        String[] date = weathers[position].timeDate.split(" ");
        String htmlWrapper1 = "<font color='#000000'>" + date[0] + "</font>";
        String htmlWrapper2 = "<font color='#000000'>" + date[1] + "</font>";

        holder.dateTime.setText(Html.fromHtml(htmlWrapper1 + " " + htmlWrapper2));

        holder.minTemp=(TextView) rowView.findViewById(R.id.minTemp);
        holder.iconImage=(ImageView) rowView.findViewById(R.id.iconImage);
        //check if temp is zero set to --
        if((int)weathers[position].temperature.getMinTemp() == 0){
            holder.minTemp.setText("--");
        }else {
            holder.minTemp.setText(Integer.toString((int) weathers[position].temperature.getMinTemp()) + " °C");
        }
        // The icon is taken from the bitmap array at the same position as the forecast entry.
        holder.iconImage.setImageBitmap(bitmap[position]);


        holder.maxTemp=(TextView) rowView.findViewById(R.id.maxTemp);
        //check if temp is zero set to --
        if((int)weathers[position].temperature.getMaxTemp() == 0){
            holder.maxTemp.setText("--");
        }else {
            holder.maxTemp.setText(Integer.toString((int) weathers[position].temperature.getMaxTemp()) + " °C");
        }

        return rowView;
    }
}
