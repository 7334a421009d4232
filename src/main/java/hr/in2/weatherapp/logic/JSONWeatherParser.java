package hr.in2.weatherapp.logic;

import hr.in2.weatherapp.model.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather service's replies. A value missing from the reply stays empty in the Weather.
 */
public class JSONWeatherParser {

    public static Weather getWeather(String data) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        Weather weather = new Weather();

        // The null fallback keeps a missing name null rather than an empty string, matching a
        // fresh Weather.
        weather.location.setCity(jObj.optString("name", null));
        weather.location.setCountry(getObject("sys", jObj).optString("country", null));

        JSONObject condition = getObject("weather", jObj);
        weather.currentCondition.setCondition(condition.optString("main", null));
        weather.currentCondition.setDescr(condition.optString("description", null));
        weather.currentCondition.setIcon(condition.optString("icon", null));

        JSONObject main = getObject("main", jObj);
        // A missing number reads 0, which cannot be told apart from a real 0.
        weather.temperature.setTemp((float) main.optDouble("temp", 0));
        weather.currentCondition.setHumidity((float) main.optDouble("humidity", 0));
        weather.currentCondition.setPressure((float) main.optDouble("pressure", 0));

        weather.wind.setSpeed((float) getObject("wind", jObj).optDouble("speed", 0));
        return weather;
    }

    /**
     * The forecast comes in 3-hour steps, eight a day; the first step of each of the five days is
     * kept.
     */
    public static Weather[] getWeatherCondition5Days(String data) throws JSONException {
        // A reply without a list throws here, as does an empty reply or the service's error reply.
        JSONArray list = new JSONObject(data).getJSONArray("list");
        Weather[] weathers = new Weather[5];

        for (int i = 0; i < weathers.length; i++) {
            // Index i * 8 takes steps 0, 8, 16, 24 and 32, one a day apart; a list of fewer than
            // 33 entries throws JSONException.
            JSONObject item = list.getJSONObject(i * 8);
            Weather weather = new Weather();
            weather.timeDate = item.optString("dt_txt", null);

            JSONObject main = getObject("main", item);
            weather.temperature.setMinTemp((float) main.optDouble("temp_min", 0));
            weather.temperature.setMaxTemp((float) main.optDouble("temp_max", 0));
            weather.temperature.setIcon(getObject("weather", item).optString("icon", null));
            weathers[i] = weather;
        }
        return weathers;
    }

    /** The named object, or the first of the named array, or an empty object when it is missing. */
    private static JSONObject getObject(String name, JSONObject jObj) {
        JSONArray array = jObj.optJSONArray(name);
        // The array is tried first because the reply sends weather as an array; an empty array
        // also ends in an empty object.
        JSONObject object = array != null ? array.optJSONObject(0) : jObj.optJSONObject(name);
        return object != null ? object : new JSONObject();
    }
}
