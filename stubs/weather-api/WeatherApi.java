// Stand-in for the public OpenWeatherMap 2.5 weather service, which can't be reached here. It answers
// the app's current-weather, forecast and icon requests from cities.txt, on 127.0.0.1.
// Run from the project's root: java stubs/weather-api/WeatherApi.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherApi {

    /** Fields of a line of cities.txt. */
    static final int NAME = 1, COUNTRY = 2, MAIN = 3, DESCRIPTION = 4, ICON = 5, TEMP = 6, HUMIDITY = 7,
            PRESSURE = 8, WIND = 9, DAYS = 10;

    static final Map<String, String[]> cities = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/weather-api/cities.txt"))) {
            if (!line.startsWith("#")) {
                String[] city = line.split("\\|");
                cities.put(city[0].toLowerCase(Locale.ROOT), city);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WeatherApi::handle);
        server.start();
    }

    /**
     * No API key is checked and any appid parameter is ignored, whereas the public service answers
     * a request without a valid key with 401.
     */
    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        if (path.startsWith("/img/w/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", icon(path.substring(7, path.length() - 4)));
            return;
        }
        String[] city = cities.get(query.getOrDefault("q", "").split(",")[0].toLowerCase(Locale.ROOT));
        if (city == null || !(path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast"))) {
            send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes());
            return;
        }
        String json;
        // The current weather ignores units and reports temp as cities.txt gives it, whereas the
        // public service converts it when units=metric is asked.
        if (path.endsWith("weather")) {
            json = String.format("{\"name\":\"%s\",\"sys\":{\"country\":\"%s\"},\"weather\":[{\"main\":\"%s\","
                    + "\"description\":\"%s\",\"icon\":\"%s\"}],\"main\":{\"temp\":%s,\"humidity\":%s,"
                    + "\"pressure\":%s},\"wind\":{\"speed\":%s}}", city[NAME], city[COUNTRY], city[MAIN],
                    city[DESCRIPTION], city[ICON], city[TEMP], city[HUMIDITY], city[PRESSURE], city[WIND]);
        } else {
            json = forecast(city, "metric".equals(query.get("units")));
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** 40 steps of 3 hours from the time of the request; each day's steps carry that day's values. */
    static String forecast(String[] city, boolean metric) {
        String[] days = city[DAYS].split(" ");
        // Times follow this process's local clock, whereas the public service gives dt_txt in UTC.
        LocalDateTime time = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        time = time.minusHours(time.getHour() % 3);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            String[] day = days[i / 8].split("/");
            time = time.plusHours(3);
            list.append(i == 0 ? "" : ",").append(String.format(
                    "{\"dt_txt\":\"%s\",\"main\":{\"temp_min\":%s,\"temp_max\":%s},\"weather\":[{\"icon\":\"%s\"}]}",
                    time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    temperature(day[0], metric), temperature(day[1], metric), day[2]));
        }
        return String.format("{\"cod\":\"200\",\"cnt\":40,\"list\":[%s],\"city\":{\"name\":\"%s\",\"country\":\"%s\"}}",
                list, city[NAME], city[COUNTRY]);
    }

    static String temperature(String kelvin, boolean metric) {
        double value = Double.parseDouble(kelvin);
        return String.format(Locale.ROOT, "%.2f", metric ? value - 273.15 : value);
    }

    /** A 50x50 image of one colour made from the icon code. */
    static byte[] icon(String code) throws IOException {
        // Icons are one flat colour, unlike the drawn pictures the public service serves.
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((code.hashCode() & 0xFF) / 255f, 0.7f, 0.9f);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
