/*
 * Checks MainActivity end to end under Robolectric: the startup load, the five-day forecast, the
 * city drawer, city taps, the no-network notice and empty or failed replies. The local weather
 * server starts once per class. Each test builds a fresh activity whose AsyncTasks wait in a
 * paused executor, so nothing loads until load() runs the queued work and idles the main looper.
 * Expected texts come from that server's city data, and icons are compared with what
 * WeatherHttpClient fetches for the same code.
 */
package hr.in2.weatherapp.ui;

import static hr.in2.weatherapp.ui.MainActivityLauncher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import hr.in2.goran.weather.R;
import hr.in2.weatherapp.logic.WeatherHttpClient;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the app does, each through MainActivity against the weather service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds every AsyncTask until load() runs it, so a test can check the progress dialog before
     * any reply arrives, or check that a tap queued nothing.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private MainActivity activity;
    private DrawerLayout drawer;
    private ListView navList;

    @BeforeClass
    public static void startWeatherApi() throws Exception {
        MainActivityLauncher.startWeatherApi();
    }

    @Before
    public void start() {
        // Installed before the activity is built, so the startup task lands in this test's
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = activity.findViewById(R.id.drawer_layout);
        navList = activity.findViewById(R.id.navList);
    }

    @Test
    public void startUpShowsZagrebCurrentWeather() {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Molim Pričekajte ...", shadowOf(dialog).getMessage());
        load();

        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainContent).getVisibility());
        assertCurrent("Zagreb,HR", "Clouds(broken clouds)", "15°C", "Vlažnost: 71.0%", "Tlak: 1015.0 hPa", "Brzina: \n3.6 mps");
        assertIcon("04d", activity.findViewById(R.id.condIcon));
        assertBackground(R.drawable.zagreb3);
    }

    @Test
    public void forecastShowsOneRowADayForFiveDays() {
        load();
        // Per day: min, max and icon code, matching the data the local server holds for Zagreb.
        String[][] expected = {{"9 °C", "17 °C", "04d"}, {"7 °C", "14 °C", "10d"}, {"5 °C", "12 °C", "01d"},
                {"6 °C", "15 °C", "02d"}, {"8 °C", "18 °C", "03d"}};
        ListView list = activity.findViewById(R.id.weatherListView);
        assertEquals(5, list.getAdapter().getCount());
        LocalDate firstDay = null;
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String[] dateTime = text(row, R.id.dateTime).split(" ");
            // Dates are checked relative to the first row because the server builds them from the
            // current time; entries 0, 8, 16, 24 and 32 of the reply are 24 hours apart.
            firstDay = i == 0 ? LocalDate.parse(dateTime[0]) : firstDay;
            assertEquals(firstDay.plusDays(i), LocalDate.parse(dateTime[0]));
            // Only the hour may vary, and it must fall on the hour, like 15:00:00.
            assertTrue(dateTime[1].matches("\\d\\d:00:00"));
            assertEquals(expected[i][0], text(row, R.id.minTemp));
            assertEquals(expected[i][1], text(row, R.id.maxTemp));
            assertIcon(expected[i][2], row.findViewById(R.id.iconImage));
        }
    }

    @Test
    public void drawerListsCitiesAndRetitlesTheActionBar() {
        String[] cities = {"Međugorje", "Osijek", "Dubrovnik", "Zagreb", "Split", "Pula"};
        // getChildCount counts laid-out rows, so this also needs all six rows to fit on screen.
        assertEquals(cities.length, navList.getChildCount());
        for (int i = 0; i < cities.length; i++) {
            assertEquals(cities[i], text(navList.getChildAt(i), R.id.countryName));
        }
        // The home item toggles the drawer: the first call opens it and the second closes it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Izaberite Grad", activity.getSupportActionBar().getTitle());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Vremenska Prognoza", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tappedCityShowsItsOwnWeather() {
        load();
        // Position 4 is Split in the drawer order checked above.
        tap(4);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        load();
        assertCurrent("Split,HR", "Clear(clear sky)", "23°C", "Vlažnost: 55.0%", "Tlak: 1018.0 hPa", "Brzina: \n5.1 mps");
        ListView list = activity.findViewById(R.id.weatherListView);
        assertEquals("17 °C", text(list.getAdapter().getView(0, null, list), R.id.minTemp));
        assertBackground(R.drawable.split1);

        tap(0);
        load();
        assertEquals("Međugorje", shown(R.id.cityText));
        assertBackground(R.drawable.medugorje);
    }

    @Test
    public void tapWithoutNetworkShowsNoticeAndLoadsNothing() {
        load();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes InternetStatus report no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(4);

        assertEquals("Nema Internet konekcije :(", ShadowToast.getTextOfLatestToast());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // An empty queue shows that the tap started no AsyncTask at all.
        assertFalse(executor.hasQueuedTasks());
        assertEquals("Zagreb,HR", shown(R.id.cityText));
    }

    /** A reply that lacks every value, for the current weather and the forecast alike, then failed loads. */
    @Test
    public void missingValuesAndFailedLoadsShowDashes() throws Exception {
        // reply is a status and body pair that the handler reads on each request, so later steps
        // can swap it in place. This body has 40 forecast entries holding only dt_txt, which is
        // enough for getWeatherCondition5Days to read entries 0 to 32, and it has none of the
        // current weather's values.
        String[] reply = {"200", "{\"list\":[" + String.join(",", Collections.nCopies(40, "{\"dt_txt\":\"2026-12-12 12:00:00\"}"))
                + "]}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[1].getBytes();
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = System.getProperty("weather.url");
        // The previous value is restored in finally so the tests that follow use the shared server
        // again.
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            load();
            // Missing strings show as --, while missing humidity, pressure and wind leave their
            // labels with empty values.
            String[] dashes = {"--,--", "--(--)", "--°C", "Vlažnost: %", "Tlak:  hPa", "Brzina: \n mps"};
            assertCurrent(dashes);
            ListView list = activity.findViewById(R.id.weatherListView);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("--", text(row, R.id.minTemp));
            assertEquals("--", text(row, R.id.maxTemp));

            // The service's error reply, then malformed JSON, leave no forecast rows.
            for (String[] failed : new String[][] {{"404", "{\"cod\":\"404\",\"message\":\"city not found\"}"}, {"200", "{\"list\":["}}) {
                // The running server answers the next requests with the new status and body.
                System.arraycopy(failed, 0, reply, 0, 2);
                // Position 3 is Zagreb; the tap starts a new load against the failing reply.
                tap(3);
                load();
                assertCurrent(dashes);
                assertEquals(0, list.getAdapter().getCount());
            }
        } finally {
            System.setProperty("weather.url", url);
            server.stop(0);
        }
    }

    /** Runs the queued worker's background work, then its result on the main thread. */
    private void load() {
        // Order matters: the main looper is idled only after the background work, since
        // onPostExecute is posted there when doInBackground returns.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer row in the open drawer, then lets the drawer finish moving. */
    private void tap(int position) {
        drawer.openDrawer(GravityCompat.START);
        settleDrawer();
        // The position doubles as the row id.
        navList.performItemClick(navList.getChildAt(position), position, position);
        settleDrawer();
    }

    /** Runs the drawer's slide frame by frame, as drawing would. */
    private void settleDrawer() {
        // 20 rounds of 50 ms advance the clock by about one second, long enough for the drawer to
        // finish opening or closing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private String shown(int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    private void assertCurrent(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            // Texts pair with views in CURRENT_WEATHER order; fewer texts than views check only
            // the first views.
            assertEquals(texts[i], shown(MainActivityLauncher.CURRENT_WEATHER[i]));
        }
    }

    /** The image view shows the icon that the service serves for the code. */
    private void assertIcon(String code, ImageView view) {
        // The icon is fetched through weather.url as it stands at call time.
        byte[] served = new WeatherHttpClient().loadImageFromUrl(code);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(served, 0, served.length)));
    }

    private void assertBackground(int drawable) {
        // Constant states are compared because getDrawable returns a new Drawable on each call,
        // while drawables from one resource share a constant state.
        assertEquals(activity.getDrawable(drawable).getConstantState(),
                activity.findViewById(R.id.linearLayoutBackground).getBackground().getConstantState());
    }
}
