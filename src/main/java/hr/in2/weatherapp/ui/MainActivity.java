/*
 * Hosts the weather screen and the city drawer. onCreate looks up every display view first, then
 * wires the drawer list and toggle, then starts a download for Zagreb. Each drawer tap checks
 * connectivity and starts a fresh HttpWorker with the tapped city name plus ",hr". The activity
 * keeps references to the display views and passes them to each worker through its setters, so all
 * results land in the same widgets. The toggle created in setupDrawer is synced in onPostCreate
 * and receives action-bar item taps.
 */
package hr.in2.weatherapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hr.in2.goran.weather.R;
import hr.in2.weatherapp.logic.HttpWorker;
import hr.in2.weatherapp.logic.InternetStatus;
import hr.in2.weatherapp.logic.WeatherCountryListViewAdapter;

public class MainActivity extends ActionBarActivity {

    private String mActivityTitle;
    private DrawerLayout mDrawerLayout;

    enum City  {
        Split("Split"),
        Dubrovnik("Dubrovnik"),
        Osijek("Osijek"),
        Pula("Pula"),
        Zagreb("Zagreb");

        private String value;

        City(String value) {
            this.value = value;
        }
    }



    private TextView cityText;
    private TextView condDescr;
    private TextView temp;
    private TextView hum;
    private TextView press;
    private TextView windSpeed;

    private ImageView imgView;

    private ListView weatherListView;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;


    /**
     * Refers to the activity itself, so the anonymous click listener can pass the activity where
     * this would mean the listener.
     */
    MainActivity mainActivity;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        mActivityTitle = "Vremenska Prognoza";


        // These lookups must run before addDrawerItems and initDisplay, because both hand these
        // fields to HttpWorker.
        cityText = (TextView) findViewById(R.id.cityText);
        condDescr = (TextView) findViewById(R.id.condDescr);
        temp = (TextView) findViewById(R.id.temp);
        hum = (TextView) findViewById(R.id.hum);
        press = (TextView) findViewById(R.id.press);
        windSpeed = (TextView) findViewById(R.id.windSpeed);
        imgView = (ImageView) findViewById(R.id.condIcon);


        weatherListView = (ListView) findViewById(R.id.weatherListView);
        weatherListView.setDivider(null);

        // Must be assigned before addDrawerItems, whose adapter constructor asks this reference
        // for the inflater service.
        mainActivity = this;

        //onClick action
        addDrawerItems();

        //drawer toggle and title changes
        setupDrawer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.mainContent).setVisibility(View.VISIBLE);

        // Runs last, once every view field and the drawer are ready; it starts the initial
        // download.
        initDisplay();

    }

    private void addDrawerItems() {
        // Entries must match the keys in HttpWorker.setCityBackground once ",hr" is added, or
        // the background is not changed.
        String[] cityArray = { "Međugorje", "Osijek" ,"Dubrovnik", "Zagreb", "Split", "Pula"};

        mDrawerList.setAdapter( new WeatherCountryListViewAdapter(mainActivity, cityArray));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //check if internet is not available
                if(!InternetStatus.isNetworkAvailable(getApplicationContext())){
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema Internet konekcije :(", Toast.LENGTH_SHORT);
                    toast.show();
                    mDrawerLayout.closeDrawers();
                }else {
                    // Marks the tapped row as selected only on the connected path; a tap without a
                    // connection closes the drawer and leaves the screen unchanged.
                    view.setSelected(true);

                    // The row text becomes the request key, so tapping "Split" sends "Split,hr",
                    // which is also the key setCityBackground matches.
                    String selectedCountry = ((TextView) view.findViewById(R.id.countryName)).getText() + ",hr";
                    View llayout = findViewById(R.id.linearLayoutBackground);

                    // A new worker is built for every tap because an AsyncTask instance can be
                    // executed only once; the tapped row supplies the dialog's context.
                    HttpWorker httpWorker = new HttpWorker(mainActivity,view ,llayout);
                    httpWorker.setCityText(cityText);
                    httpWorker.setCondDescr(condDescr);
                    httpWorker.setTemp(temp);
                    httpWorker.setHum(hum);
                    httpWorker.setPress(press);
                    httpWorker.setWindSpeed(windSpeed);
                    httpWorker.setImgView(imgView);
                    httpWorker.setWeatherListView(weatherListView);
                    httpWorker.setMainContent(findViewById(R.id.mainContent));
                    httpWorker.setCardView(findViewById(R.id.cardView));
                    httpWorker.execute(selectedCountry);

                    // The drawer closes right after execute returns; the download continues in the
                    // background behind the progress dialog.
                    mDrawerLayout.closeDrawers();
                }
            }
        });
    }

    private void initDisplay() {
        View llayout = findViewById(R.id.linearLayoutBackground);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only to get a view whose context the worker's progress dialog can use;
        // it is never added to the screen.
        View rowView = inflater.inflate(R.layout.countrylist, null, false);



        HttpWorker httpWorker = new HttpWorker(mainActivity,rowView.findViewById(R.id.countryName) ,llayout);
        httpWorker.setCityText(cityText);
        httpWorker.setCondDescr(condDescr);
        httpWorker.setTemp(temp);
        httpWorker.setHum(hum);
        httpWorker.setPress(press);
        httpWorker.setWindSpeed(windSpeed);
        httpWorker.setImgView(imgView);
        httpWorker.setWeatherListView(weatherListView);
        httpWorker.setMainContent(findViewById(R.id.mainContent));
        httpWorker.setCardView(findViewById(R.id.cardView));
        // The first screen always shows Zagreb, and unlike a drawer tap this path does not check
        // connectivity first.
        httpWorker.execute("Zagreb,hr");


    }

    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The action-bar title shows a prompt while the drawer is open and goes back to
                // the stored app title when it closes.
                getSupportActionBar().setTitle("Izaberite Grad");
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mActivityTitle);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on setupDrawer having created the toggle during onCreate; syncState aligns the
        // toggle's indicator with the drawer's state after restoration.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button, opening or closing the drawer; other items
        // go to the default handling.
        if(mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
