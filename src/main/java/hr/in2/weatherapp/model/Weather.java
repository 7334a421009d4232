/*
 * Plain mutable holder for one parsed report: JSONWeatherParser writes the location, condition,
 * temperature and wind parts and, for forecast entries, timeDate, through setters on the parts
 * created here.
 */
package hr.in2.weatherapp.model;

/**
 * One weather report: the current weather, or one entry of the forecast. A new instance holds its
 * parts empty, so a value that never arrives reads as null or 0.
 */
public class Weather {

    /**
     * Parts are created eagerly because the parser writes through these references right after
     * construction without creating them.
     */
    public Location location = new Location();
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();

    /**
     * Raw image bytes, not decoded; the parser never sets them.
     */
    public byte[] iconData;
    /**
     * Forecast entries get the reply's dt_txt, such as 2026-12-12 12:00:00; the current weather
     * leaves it null.
     */
    public String timeDate;

    public static class Location {
        private String city;
        private String country;

        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public String getCountry() { return country; }
        public void setCountry(String country) { this.country = country; }
    }

    public static class CurrentCondition {
        private String icon;
        private String condition;
        private String descr;
        /**
         * Humidity and pressure keep the reply's numbers as floats; a missing value reads 0, which
         * can't be told apart from a real zero.
         */
        private float humidity;
        private float pressure;

        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getCondition() { return condition; }
        public void setCondition(String condition) { this.condition = condition; }
        public String getDescr() { return descr; }
        public void setDescr(String descr) { this.descr = descr; }
        public float getHumidity() { return humidity; }
        public void setHumidity(float humidity) { this.humidity = humidity; }
        public float getPressure() { return pressure; }
        public void setPressure(float pressure) { this.pressure = pressure; }
    }

    public static class Temperature {
        /**
         * The parser sets temp only for the current weather, in the unit of that request, and sets
         * minTemp, maxTemp and icon only for forecast entries.
         */
        private float temp;
        private float minTemp;
        private float maxTemp;
        private String icon;

        public float getTemp() { return temp; }
        public void setTemp(float temp) { this.temp = temp; }
        public float getMinTemp() { return minTemp; }
        public void setMinTemp(float minTemp) { this.minTemp = minTemp; }
        public float getMaxTemp() { return maxTemp; }
        public void setMaxTemp(float maxTemp) { this.maxTemp = maxTemp; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
    }

    public static class Wind {
        private float speed;

        public float getSpeed() { return speed; }
        public void setSpeed(float speed) { this.speed = speed; }
    }
}
