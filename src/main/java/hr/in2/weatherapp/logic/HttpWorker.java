/*
 * Downloads current weather and a forecast for one city string on a background thread, then fills
 * the views it was given through its setters. The caller builds it with the activity, a view whose
 * context backs a progress dialog, and the layout whose background changes. The caller must pass
 * the views in before execute, because onPostExecute writes to them. onPreExecute shows the
 * dialog. doInBackground fetches and parses both responses and all icons, reporting one step per
 * forecast icon. onPostExecute dismisses the dialog and fills the screen from fields written in
 * the background: forecast array, icon bitmaps and selected city.
 */
package hr.in2.weatherapp.logic;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hr.in2.goran.weather.R;
import hr.in2.weatherapp.model.Weather;
import hr.in2.weatherapp.ui.MainActivity;

import org.json.JSONException;

public class HttpWorker extends AsyncTask<String, Integer, Weather> {

    MainActivity mainActivity;
    ProgressDialog progressDialog ;
    private View llayout;
    private View mainContent;
    private View cardView;

    /**
     * Holds only the bytes of the most recently downloaded forecast icon; each loop pass
     * overwrites it before decoding.
     */
    private byte[] iconsData;

    /**
     * Starts as an empty array, so a failed parse still hands the list adapter zero rows rather
     * than null.
     */
    private Weather[] weathers = new Weather[0];
    /**
     * Slot i receives the decoded icon for weathers[i], and WeatherListViewAdapter reads it back
     * by the same position.
     */
    private Bitmap[] bitmaps = new Bitmap[10];
    private TextView cityText;
    private TextView condDescr;
    private TextView temp;
    private TextView hum;
    private TextView press;
    private TextView windSpeed;
    private ImageView imgView;
    private ListView weatherListView;
    private String selectedCountry;




    /**
     * The view is used only for its context, which the progress dialog needs; llayout is the view
     * whose background setCityBackground replaces.
     */
    public HttpWorker(MainActivity mainActivity, View view, View llayout) {
        super();
        this.mainActivity = mainActivity;
        this.llayout = llayout;

        progressDialog = new ProgressDialog(view.getContext());

    }


    public void setWeatherListView(ListView weatherListView) {
        this.weatherListView = weatherListView;
    }

    public void setCardView(View cardView) {
        this.cardView = cardView;
    }

    public void setMainContent(View mainContent) {
        this.mainContent = mainContent;
    }

    public void setCityText(TextView cityText) {
        this.cityText = cityText;
    }

    public void setCondDescr(TextView condDescr) {
        this.condDescr = condDescr;
    }

    public void setTemp(TextView temp) {
        this.temp = temp;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }

    public void setHum(TextView hum) {
        this.hum = hum;
    }

    public void setPress(TextView press) {
        this.press = press;
    }

    public void setWindSpeed(TextView windSpeed) {
        this.windSpeed = windSpeed;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Molim Pričekajte ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setMax(4);
        progressDialog.show();

    }


    @Override
    protected Weather doInBackground(String... params) {
        Weather weather = new Weather();
        // Kept in a field because onPostExecute, which receives only the Weather, needs the city
        // string to choose the background.
        selectedCountry = params[0];
        // The same city is requested twice, and only the second argument differs: the "2" response
        // is parsed below as current conditions, the "1" response as the forecast list.
        String dataCurrentCondition = ((new WeatherHttpClient()).getWeatherData(params[0], "2"));
        String dataForeCast5Days = ((new WeatherHttpClient()).getWeatherData(params[0], "1"));

        try {

            // If parsing throws, weather keeps the empty instance from above and weathers stays
            // empty, so the screen shows dashes and no forecast rows.
            weather = JSONWeatherParser.getWeather(dataCurrentCondition);
            weathers = JSONWeatherParser.getWeatherCondition5Days(dataForeCast5Days);


            WeatherHttpClient wh = new WeatherHttpClient();
            // The current-condition icon stays as raw bytes and is decoded in onPostExecute, while
            // forecast icons are decoded here into bitmaps.
            weather.iconData = wh.loadImageFromUrl(weather.currentCondition.getIcon());

            for(int i = 0; i<weathers.length;i++){
                WeatherHttpClient wh_5days = new WeatherHttpClient();
                iconsData = wh_5days.loadImageFromUrl(weathers[i].temperature.getIcon());
                Bitmap img = BitmapFactory.decodeByteArray(iconsData, 0, iconsData.length);
                bitmaps[i] = img;
                // The loop index goes to onProgressUpdate on the UI thread; with five forecast
                // entries the dialog receives 0, 1, 2, 3 and 4.
                publishProgress(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // AsyncTask hands this object to onPostExecute on the UI thread, including the empty
        // instance when parsing failed.
        return weather;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Weather weather) {
        super.onPostExecute(weather);
        // The dialog is dismissed and the main content is swapped in before any label is filled,
        // so a missing field never leaves the dialog on screen.
        progressDialog.dismiss();
        //show main content, hide card view
        mainContent.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);

        setCityBackground(selectedCountry);

        // An icon is drawn only when bytes were downloaded; otherwise the image view keeps
        // whatever it showed before.
        if (weather.iconData != null && weather.iconData.length > 0) {
            Bitmap img = BitmapFactory.decodeByteArray(weather.iconData, 0, weather.iconData.length);
            imgView.setImageBitmap(img);
        }
        //set City location in Croatia
        if(weather.location.getCity()!=null && weather.location.getCountry()!=null){
            //Citluk is shown as Međugorje
            if (weather.location.getCity().contains("Citluk")) {
                cityText.setText("Međugorje");
            } else {
                cityText.setText(weather.location.getCity() + "," + weather.location.getCountry());
            }
        }else{
            cityText.setText("--,--");
        }
        //set current condition status
        if (weather.currentCondition.getCondition() != null && weather.currentCondition.getDescr() != null){
            condDescr.setText(weather.currentCondition.getCondition() + "(" + weather.currentCondition.getDescr() + ")");
        }else{
            condDescr.setText("--(--)");
        }
        //set current temperature label
        if((int) weather.temperature.getTemp() != 0){
            temp.setText("" + Math.round((weather.temperature.getTemp() - 273.15)) + "°C");
        }else{
            temp.setText( "--°C");
        }
        //fill forecast list
        weatherListView.setAdapter(new WeatherListViewAdapter(mainActivity,weathers,bitmaps));

        // As with temperature, a humidity, pressure or wind value that truncates to 0 is treated
        // as missing and shown without a number.
        if((int) weather.currentCondition.getHumidity() != 0){
            hum.setText("Vlažnost: " + weather.currentCondition.getHumidity() + "%");
        }else{
            hum.setText("Vlažnost: %");
        }
        if((int) weather.currentCondition.getPressure() != 0){
            press.setText("Tlak: " + weather.currentCondition.getPressure() + " hPa");
        }else{
            press.setText("Tlak:  hPa");
        }
        if((int) weather.wind.getSpeed() != 0){
            windSpeed.setText("Brzina: \n" + weather.wind.getSpeed() + " mps");
        }else{
            windSpeed.setText("Brzina: \n mps");
        }

    }

    /**
     * The keys are the drawer names with ",hr" appended. A city that matches none of them leaves
     * the current background unchanged.
     */
    private void setCityBackground(String selectedCountry){
        if(selectedCountry.equals("Dubrovnik,hr")) {
            llayout.setBackgroundResource(R.drawable.dubrovnik1);
        }else if(selectedCountry.equals("Split,hr")) {
            llayout.setBackgroundResource(R.drawable.split1);
        }else if(selectedCountry.equals("Osijek,hr")) {
            llayout.setBackgroundResource(R.drawable.osijek3);
        }else if(selectedCountry.equals("Pula,hr")) {
            llayout.setBackgroundResource(R.drawable.pula3);
        }else if(selectedCountry.equals("Zagreb,hr")) {
            llayout.setBackgroundResource(R.drawable.zagreb3);
        }else if(selectedCountry.equals("Međugorje,hr")) {
            llayout.setBackgroundResource(R.drawable.medugorje);
        }
    }

}
