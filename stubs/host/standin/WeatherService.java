/*
 * Stand-in for the Dark Sky forecast service, which cannot be reached from this machine: a small
 * local HTTP server (JDK only) answering the weather library stand-in's RequestBuilder with a
 * forecast computed from the request. It is a plain stand-in, not a weather model.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers GET /forecast/{lat},{lng}?units=..&lang=..&exclude=.. with the service's JSON: the
 * current conditions, 48 hourly and 8 daily points, a fixed-offset time zone from the longitude
 * ("Etc/GMT-1" for UTC+1) and a "flags" block with the units. Every number follows smooth
 * functions of the coordinates and the time, so the same place at the same moment always gets the
 * same forecast, and successive requests drift slowly. Excluded blocks are left out of the JSON.
 */
public final class WeatherService {

    private static final List<String> UNITS = Arrays.asList("us", "si", "ca", "uk2", "auto");

    /**
     * Summaries by language and condition, in the order en, it, de, fr, es. Other languages get
     * English.
     */
    private static final Map<String, Integer> LANGUAGE_COLUMN = new HashMap<>();
    private static final Map<String, String[]> SUMMARIES = new HashMap<>();

    static {
        LANGUAGE_COLUMN.put("en", 0);
        LANGUAGE_COLUMN.put("it", 1);
        LANGUAGE_COLUMN.put("de", 2);
        LANGUAGE_COLUMN.put("fr", 3);
        LANGUAGE_COLUMN.put("es", 4);
        String[] clear = {"Clear", "Sereno", "Klar", "Ciel dégagé", "Despejado"};
        String[] partly = {"Partly Cloudy", "Parzialmente nuvoloso", "Teilweise bewölkt",
                "Partiellement nuageux", "Parcialmente nublado"};
        SUMMARIES.put("clear-day", clear);
        SUMMARIES.put("clear-night", clear);
        SUMMARIES.put("partly-cloudy-day", partly);
        SUMMARIES.put("partly-cloudy-night", partly);
        SUMMARIES.put("cloudy", new String[]{"Overcast", "Coperto", "Bedeckt", "Couvert", "Cubierto"});
        SUMMARIES.put("rain", new String[]{"Rain", "Pioggia", "Regen", "Pluie", "Lluvia"});
        SUMMARIES.put("snow", new String[]{"Snow", "Neve", "Schnee", "Neige", "Nieve"});
        SUMMARIES.put("sleet", new String[]{"Sleet", "Nevischio", "Schneeregen", "Neige fondue", "Aguanieve"});
        SUMMARIES.put("wind", new String[]{"Windy", "Ventoso", "Windig", "Venteux", "Ventoso"});
        SUMMARIES.put("fog", new String[]{"Foggy", "Nebbia", "Nebel", "Brouillard", "Niebla"});
    }

    private final HttpServer server;

    private WeatherService(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the service on 127.0.0.1 at a free port.
     */
    public static WeatherService start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        WeatherService service = new WeatherService(server);
        server.createContext("/forecast/", service::handle);
        server.start();
        return service;
    }

    /**
     * "http://127.0.0.1:PORT", the value for the system property "darksky.url".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            String[] coordinates = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",", -1);
            double lat;
            double lng;
            try {
                if (coordinates.length != 2) {
                    throw new NumberFormatException();
                }
                lat = Double.parseDouble(coordinates[0]);
                lng = Double.parseDouble(coordinates[1]);
            } catch (NumberFormatException e) {
                send(exchange, 400, "{\"error\":\"The given location is invalid.\"}");
                return;
            }
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                send(exchange, 400, "{\"error\":\"The given location is invalid.\"}");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String units = query.containsKey("units") ? query.get("units") : "us";
            if (!UNITS.contains(units)) {
                send(exchange, 400, "{\"error\":\"The given units are invalid.\"}");
                return;
            }
            String lang = query.containsKey("lang") ? query.get("lang") : "en";
            Set<String> exclude = new HashSet<>();
            if (query.containsKey("exclude")) {
                exclude.addAll(Arrays.asList(query.get("exclude").split(",")));
            }
            long now = System.currentTimeMillis() / 1000;
            send(exchange, 200, forecast(lat, lng, units, lang, exclude, now));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The whole response for one request at Unix time {@code now} (seconds).
     */
    static String forecast(double lat, double lng, String units, String lang, Set<String> exclude, long now) {
        int offsetHours = (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
        long offsetSeconds = offsetHours * 3600L;
        // The public service names the place's IANA region, such as Europe/Rome, and gives that
        // region's current offset, daylight saving included. Here the zone is always a whole-hour
        // Etc/GMT zone, derived only from longitude and clamped to -12..14. Its sign is inverted
        // as in the tz database: for lng 12.5, round(0.833) gives 1, which yields "Etc/GMT-1" with
        // offset 1.
        String timezone = offsetHours == 0 ? "Etc/GMT"
                : "Etc/GMT" + (offsetHours > 0 ? "-" : "+") + Math.abs(offsetHours);

        StringBuilder json = new StringBuilder("{");
        json.append("\"latitude\":").append(number(lat, 4))
                .append(",\"longitude\":").append(number(lng, 4))
                .append(",\"timezone\":\"").append(timezone).append('"')
                .append(",\"offset\":").append(offsetHours);

        if (!exclude.contains("currently")) {
            Conditions current = new Conditions(lat, lng, now);
            json.append(",\"currently\":");
            point(json, now, current, units, lang);
            json.append('}');
        }

        if (!exclude.contains("hourly")) {
            long firstHour = Math.floorDiv(now, 3600) * 3600;
            Conditions[] hours = new Conditions[48];
            for (int i = 0; i < hours.length; i++) {
                hours[i] = new Conditions(lat, lng, firstHour + i * 3600L);
            }
            String icon = dominantIcon(hours);
            json.append(",\"hourly\":{\"summary\":\"").append(summary(icon, lang))
                    .append("\",\"icon\":\"").append(icon).append("\",\"data\":[");
            for (int i = 0; i < hours.length; i++) {
                if (i > 0) {
                    json.append(',');
                }
                point(json, firstHour + i * 3600L, hours[i], units, lang);
                json.append('}');
            }
            json.append("]}");
        }

        if (!exclude.contains("daily")) {
            long firstMidnight = Math.floorDiv(now + offsetSeconds, 86400) * 86400 - offsetSeconds;
            Conditions[] days = new Conditions[8];
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < days.length; i++) {
                long midnight = firstMidnight + i * 86400L;
                // The day shows its wettest hour when it rains at all, else the early afternoon.
                Conditions shown = new Conditions(lat, lng, midnight + 13 * 3600);
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (int hour = 0; hour < 24; hour++) {
                    Conditions sample = new Conditions(lat, lng, midnight + hour * 3600L);
                    min = Math.min(min, sample.temperature);
                    max = Math.max(max, sample.temperature);
                    if (sample.precipitation > shown.precipitation) {
                        shown = sample;
                    }
                }
                days[i] = shown;
                long[] sun = sunriseSunset(lat, lng, midnight, offsetSeconds);
                if (i > 0) {
                    data.append(',');
                }
                point(data, midnight, shown, units, lang);
                data.append(",\"sunriseTime\":").append(sun[0])
                        .append(",\"sunsetTime\":").append(sun[1])
                        .append(",\"temperatureMin\":").append(number(temperature(min, units), 2))
                        .append(",\"temperatureMax\":").append(number(temperature(max, units), 2))
                        .append('}');
            }
            String icon = dominantIcon(days);
            json.append(",\"daily\":{\"summary\":\"").append(summary(icon, lang))
                    .append("\",\"icon\":\"").append(icon).append("\",\"data\":[")
                    .append(data).append("]}");
        }

        if (!exclude.contains("flags")) {
            // "auto" is accepted, but the unit helpers treat it like "si" and flags echoes "auto"
            // back. The public service instead picks the units from the location and reports the
            // system it actually used.
            json.append(",\"flags\":{\"units\":\"").append(units).append("\"}");
        }
        return json.append('}').toString();
    }

    /**
     * Appends one data point without its closing brace, so the daily block can add its own keys.
     */
    private static void point(StringBuilder json, long time, Conditions c, String units, String lang) {
        json.append("{\"time\":").append(time)
                .append(",\"summary\":\"").append(summary(c.icon, lang)).append('"')
                .append(",\"icon\":\"").append(c.icon).append('"')
                .append(",\"precipIntensity\":").append(number(precipitation(c.precipitation, units), 3))
                .append(",\"precipProbability\":").append(number(c.precipProbability, 2));
        if (c.precipType != null) {
            json.append(",\"precipType\":\"").append(c.precipType).append('"');
        }
        json.append(",\"temperature\":").append(number(temperature(c.temperature, units), 2))
                .append(",\"apparentTemperature\":").append(number(temperature(c.apparentTemperature, units), 2))
                .append(",\"humidity\":").append(number(c.humidity, 2))
                .append(",\"windSpeed\":").append(number(speed(c.windSpeed, units), 2))
                .append(",\"pressure\":").append(number(c.pressure, 1))
                .append(",\"visibility\":").append(number(distance(c.visibility, units), 2));
    }

    private static String summary(String icon, String lang) {
        Integer column = LANGUAGE_COLUMN.get(lang);
        return SUMMARIES.get(icon)[column == null ? 0 : column];
    }

    /**
     * The most frequent icon; on a tie the one that comes first.
     */
    private static String dominantIcon(Conditions[] points) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Conditions point : points) {
            counts.merge(point.icon, 1, Integer::sum);
        }
        String best = points[0].icon;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > counts.get(best)) {
                best = entry.getKey();
            }
        }
        return best;
    }

    /**
     * "us" is Fahrenheit; every other unit system is Celsius.
     */
    private static double temperature(double celsius, String units) {
        return "us".equals(units) ? celsius * 9 / 5 + 32 : celsius;
    }

    /**
     * From m/s: mph for "us" and "uk2", km/h for "ca", m/s for "si" and "auto".
     */
    private static double speed(double metresPerSecond, String units) {
        switch (units) {
            case "us":
            case "uk2":
                return metresPerSecond * 2.23694;
            case "ca":
                return metresPerSecond * 3.6;
            default:
                return metresPerSecond;
        }
    }

    /**
     * From km: miles for "us" and "uk2", km otherwise.
     */
    private static double distance(double km, String units) {
        return "us".equals(units) || "uk2".equals(units) ? km / 1.609344 : km;
    }

    /**
     * From mm/h: inches per hour for "us", mm/h otherwise.
     */
    private static double precipitation(double mmPerHour, String units) {
        return "us".equals(units) ? mmPerHour / 25.4 : mmPerHour;
    }

    /**
     * Rounded to the given decimals without a trailing ".0", so a dry point's precipIntensity is
     * written as 0 and read by the app as "0".
     */
    private static String number(double value, int decimals) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
        if (rounded.signum() == 0) {
            return "0";
        }
        return rounded.stripTrailingZeros().toPlainString();
    }

    /**
     * Solar declination in radians for a Unix time.
     */
    private static double declination(long time) {
        double dayOfYear = Math.floorMod(time, (long) (365.2422 * 86400)) / 86400.0;
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear - 80) / 365.2422);
    }

    /**
     * Sunrise and sunset of the local day starting at {@code midnight}. With the midnight sun the
     * day runs from midnight to midnight; in the polar night both are at solar noon.
     */
    private static long[] sunriseSunset(double lat, double lng, long midnight, long offsetSeconds) {
        long solarNoon = midnight + offsetSeconds + Math.round((12 - lng / 15) * 3600);
        double phi = Math.toRadians(lat);
        double delta = declination(solarNoon);
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(delta))
                / (Math.cos(phi) * Math.cos(delta));
        if (cosH < -1) {
            return new long[]{midnight, midnight + 86400 - 1};
        }
        if (cosH > 1) {
            return new long[]{solarNoon, solarNoon};
        }
        long half = Math.round(Math.toDegrees(Math.acos(cosH)) / 15 * 3600);
        return new long[]{solarNoon - half, solarNoon + half};
    }

    /**
     * The weather at one place and moment, in SI units (degrees Celsius, m/s, km, mm/h). A slow
     * wave of "unsettledness" drives clouds, rain, wind and pressure; temperature follows latitude,
     * season, hour of day and the clouds.
     */
    private static final class Conditions {
        final double temperature;
        final double apparentTemperature;
        final double humidity;
        final double windSpeed;
        final double pressure;
        final double visibility;
        final double precipitation;
        final double precipProbability;
        final String precipType;
        final String icon;

        Conditions(double lat, double lng, long time) {
            double days = time / 86400.0;
            double unsettled = Math.sin(2 * Math.PI * days / 3.7 + lat * 0.13 + lng * 0.05)
                    + 0.6 * Math.sin(2 * Math.PI * days / 1.9 + lat * 0.31 - lng * 0.11);
            double cloud = clamp((unsettled + 1.2) / 2.4, 0, 1);
            double solarHour = Math.floorMod(time + Math.round(lng * 240), 86400) / 3600.0;

            double season = Math.cos(2 * Math.PI * (days - 201) / 365.2422) * Math.signum(lat);
            temperature = 27 - 0.006 * lat * lat + 0.2 * Math.abs(lat) * season
                    + 4.5 * Math.cos(2 * Math.PI * (solarHour - 15) / 24) * (1 - 0.5 * cloud)
                    - 2 * unsettled;

            precipitation = unsettled > 0.85 ? (unsettled - 0.85) * 3 : 0;
            precipProbability = clamp(unsettled - 0.3, 0, 1);
            windSpeed = 2.5 + 2 * (1 + Math.sin(2 * Math.PI * days / 2.3 + lng * 0.07))
                    + 4 * Math.max(0, unsettled - 0.5);
            boolean fog = precipitation == 0 && cloud > 0.7 && windSpeed < 3.5
                    && solarHour >= 3 && solarHour < 9;
            humidity = clamp(0.45 + 0.35 * cloud + (precipitation > 0 || fog ? 0.12 : 0)
                    + 0.08 * Math.cos(2 * Math.PI * (solarHour - 4) / 24), 0.1, 1);
            pressure = 1013 - 14 * unsettled + 3 * Math.sin(Math.toRadians(lat));
            visibility = precipitation > 0 ? Math.max(2, 12 - 3 * precipitation)
                    : fog ? 0.8 : 16.09 - 6 * cloud;

            double vapour = humidity * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature));
            apparentTemperature = temperature + 0.33 * vapour - 0.7 * windSpeed - 4;

            precipType = precipitation == 0 ? null : temperature < 0 ? "snow" : temperature < 2 ? "sleet" : "rain";

            double phi = Math.toRadians(lat);
            double delta = declination(time);
            double sunAltitude = Math.sin(phi) * Math.sin(delta)
                    + Math.cos(phi) * Math.cos(delta) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
            boolean daylight = sunAltitude > Math.sin(Math.toRadians(-0.833));

            if (precipType != null) {
                icon = precipType;
            } else if (windSpeed > 7) {
                icon = "wind";
            } else if (fog) {
                icon = "fog";
            } else if (cloud > 0.75) {
                icon = "cloudy";
            } else if (cloud > 0.4) {
                icon = daylight ? "partly-cloudy-day" : "partly-cloudy-night";
            } else {
                icon = daylight ? "clear-day" : "clear-night";
            }
        }

        private static double clamp(double value, double min, double max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
