package hr.in2.weatherapp.logic;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches from the weather service, whose address is the system property weather.url. A failed
 * request for weather data returns an empty reply, one for an icon null.
 */
public class WeatherHttpClient {

    /**
     * Read once per instance, so a change to weather.url reaches only clients made afterwards.
     */
    private final String baseUrl = System.getProperty("weather.url", "http://api.openweathermap.org/");

    /** Mode "1" is the 5-day forecast in metric units, mode "2" the current weather in Kelvin. */
    public String getWeatherData(String location, String mode) {
        try {
            String query = URLEncoder.encode(location, "UTF-8");
            // Any mode other than "1" asks for the current weather; without units the service
            // answers in Kelvin.
            String path = mode.equals("1") ? "data/2.5/forecast?units=metric&q=" : "data/2.5/weather?q=";
            return new String(read(baseUrl + path + query), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public byte[] loadImageFromUrl(String icon) {
        try {
            return read(baseUrl + "img/w/" + icon + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] read(String url) throws IOException {
        // getInputStream throws on an error status such as 404, so an error reply also ends as an
        // empty reply.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }
}
