// Stand-in for the app's servers, for tests and the start command: the cities of the data set
// (stubdata/cities.properties) and the lookups the server answers with.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

record City(String id, String name, String area, double lat, double lon, int elevation, String station,
        String country, double utcOffset) {

    static final List<City> ALL = load();

    private static List<City> load() {
        Properties p = new Properties();
        try (InputStream in = City.class.getResourceAsStream("/stubdata/cities.properties")) {
            if (in == null)
                throw new IllegalStateException("stubdata/cities.properties is not on the class path");
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<City> cities = new ArrayList<>();
        for (String id : p.stringPropertyNames()) {
            String[] f = p.getProperty(id).split("\\|");
            cities.add(new City(id.trim(), f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()),
                    Double.parseDouble(f[3].trim()), Integer.parseInt(f[4].trim()), f[5].trim(), f[6].trim(),
                    Double.parseDouble(f[7].trim())));
        }
        cities.sort(Comparator.comparing(City::name));
        return List.copyOf(cities);
    }

    static City byId(String id) {
        return ALL.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /** The cities of a country whose name contains the text, case- and accent-insensitive. */
    static List<City> search(String text, String country) {
        String t = fold(text);
        return ALL.stream().filter(c -> c.country.equalsIgnoreCase(country) && fold(c.name).contains(t)).toList();
    }

    static List<City> nearestFirst(double lat, double lon) {
        return ALL.stream().sorted(Comparator.comparingDouble(c -> c.distanceKm(lat, lon))).toList();
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace("ß", "ss").toLowerCase(Locale.ROOT);
    }

    double distanceKm(double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The MeteoAddress JSON object. */
    String json() {
        return "{\"geonameid\":" + Json.q(id) + ",\"city\":" + Json.q(name)
                + ",\"administrativeAddress\":" + (area.equals("-") ? "null" : Json.q(area)) + ",\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"elevation\":" + elevation + ",\"countryISO2\":" + Json.q(country) + ",\"utcOffset\":" + utcOffset + "}";
    }
}
