/*
 * Runs the real MainActivity under Robolectric against a local weather server and prints what the
 * screen shows to standard output. startWeatherApi sets weather.url before the activity is built.
 * waitForLoad then idles the main looper until the progress dialog closes, and print reads the
 * title, the current-weather views and every forecast row. When the city property is set, matching
 * drawer rows are tapped and the wait-and-print runs again.
 */
package hr.in2.weatherapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hr.in2.goran.weather.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: MainActivity on Robolectric, against the weather service stand-in of stubs/weather-api.
 * Run as mvn -q test -Dtest=MainActivityLauncher [-Dcity=NAME]; it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLauncher {

    /** The views of the current weather, in the order they show. */
    static final int[] CURRENT_WEATHER = {R.id.cityText, R.id.condDescr, R.id.temp, R.id.hum, R.id.press, R.id.windSpeed};

    @Test
    public void start() throws Exception {
        // Must come before the activity is built, because a WeatherHttpClient reads weather.url
        // once, when it is created.
        startWeatherApi();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad();
        print(activity);

        String city = System.getProperty("city");
        if (city != null) {
            ListView navList = activity.findViewById(R.id.navList);
            for (int i = 0; i < navList.getChildCount(); i++) {
                // Matching ignores case, so -Dcity=split finds Split; every matching row is
                // clicked.
                if (text(navList.getChildAt(i), R.id.countryName).equalsIgnoreCase(city)) {
                    navList.performItemClick(navList.getChildAt(i), i, i);
                    waitForLoad();
                    print(activity);
                }
            }
        }
    }

    /** Starts the stand-in on a free port, unless weather.url is given, and points weather.url at it. */
    static void startWeatherApi() throws Exception {
        if (System.getProperty("weather.url") != null) {
            return;
        }
        int port;
        // Port 0 lets the OS choose a free port; the socket is closed at once so the child process
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server source file directly with this JVM's own java launcher, sharing this
        // process's console.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/weather-api/WeatherApi.java", Integer.toString(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls every 100 ms; the 301st failed connection, after about 30 seconds, is rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        System.setProperty("weather.url", "http://127.0.0.1:" + port + "/");
    }

    /** Lets the worker run on AsyncTask's own threads until its progress dialog is dismissed. */
    static void waitForLoad() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stops after 600 rounds of 50 ms, about 30 seconds, even if the dialog still shows; each
        // idle runs whatever the task posted to the main thread.
        for (int i = 0; i < 600 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void print(MainActivity activity) {
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int id : CURRENT_WEATHER) {
            System.out.println(text(activity.findViewById(android.R.id.content), id));
        }
        ListView weatherListView = activity.findViewById(R.id.weatherListView);
        ListAdapter adapter = weatherListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows come straight from the adapter, so all of them print even if the list never
            // laid them out.
            View row = adapter.getView(i, null, weatherListView);
            System.out.println(text(row, R.id.dateTime) + "  " + text(row, R.id.minTemp) + " / " + text(row, R.id.maxTemp));
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
