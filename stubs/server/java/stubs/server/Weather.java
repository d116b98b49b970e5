// Stand-in for the app's servers, for tests and the start command: forecasts and live observations
// computed from the city and the date (seeded, so the same day of the same city always reads the
// same), plausible for the season and the city's elevation.
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SplittableRandom;

final class Weather {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final String[] HOURS = {"00-06", "06-12", "12-18", "18-24"};
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /** Monthly mean temperature (°C) at 170 m in eastern Austria, January to December. */
    private static final double[] MEAN = {0.5, 2, 6, 11, 16, 19.5, 21.5, 21, 16.5, 11, 5.5, 1.5};
    /** Typical difference between the night low and the afternoon high (°C), January to December. */
    private static final double[] SPREAD = {5, 6, 8, 10, 11, 11, 11, 11, 10, 8, 5, 4};
    /** Where each period (night, morning, afternoon, evening) sits between low (-0.5) and high (+0.5). */
    private static final double[] PERIOD_SHIFT = {-0.5, -0.1, 0.5, 0.1};
    /** Sun and rain probability bases of the dry symbols 1..6 (PeriodView: sun, veil, clearing, overcast, partly cloudy, very cloudy). */
    private static final int[] SUN = {0, 80, 40, 60, 0, 35, 15};
    private static final int[] RAIN = {0, 0, 5, 5, 25, 10, 20};

    private enum Sky { FAIR, CLOUDY, WET, STORMY }

    private Weather() {}

    record Period(int period, int symbol, int tempMin, int tempMax, int tempAvg, String windDirection, int windForce,
                  int gust, int sunProbability, int rainProbability, int snowLimit, int zeroLimit, int humidity,
                  int accuracy) {
        String json() {
            return "{\"period\":" + period + ",\"symbol\":" + symbol + ",\"tempMin\":" + tempMin + ",\"tempMax\":"
                    + tempMax + ",\"tempAvg\":" + tempAvg + ",\"windDirection\":" + Json.q(windDirection)
                    + ",\"windForce\":" + windForce + ",\"gust\":" + gust + ",\"sunProbability\":" + sunProbability
                    + ",\"rainProbability\":" + rainProbability + ",\"snowLimit\":" + snowLimit + ",\"zeroLimit\":"
                    + zeroLimit + ",\"humidity\":" + humidity + ",\"accuracy\":" + accuracy + ",\"hours\":"
                    + Json.q(HOURS[period]) + "}";
        }
    }

    /** The Forecasts JSON: 7 days from today, 4 periods each. */
    static String forecasts(City city, LocalDateTime now) {
        StringBuilder sb = new StringBuilder("{\"address\":").append(city.json())
                .append(",\"loadDate\":").append(Json.q(now.format(DATE_TIME)))
                .append(",\"validity\":3600,\"radars\":[0,1,2],\"days\":[");
        for (int i = 0; i < 7; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            int month = date.getMonthValue();
            sb.append(i > 0 ? "," : "").append("{\"date\":").append(Json.q(date.format(DATE)))
                    .append(",\"winter\":").append(month >= 11 || month <= 3)
                    .append(",\"periods\":").append(Json.array(day(city, date, i), Period::json)).append('}');
        }
        return sb.append("]}").toString();
    }

    /** The live observation: the current period's symbol and temperature at the city's station. */
    static String live(City city, LocalDateTime now) {
        Period p = day(city, now.toLocalDate(), 0).get(now.getHour() / 6);
        return "{\"name\":" + Json.q(city.station()) + ",\"symbol\":" + p.symbol + ",\"temperature\":" + p.tempAvg
                + ",\"date\":" + Json.q(now.truncatedTo(ChronoUnit.HOURS).format(DATE_TIME))
                + ",\"address\":" + city.json() + "}";
    }

    static List<Period> day(City city, LocalDate date, int daysAhead) {
        SplittableRandom r = new SplittableRandom(Long.parseLong(city.id()) * 1_000_003L + date.toEpochDay());
        int m = date.getMonthValue() - 1;
        double d = r.nextDouble();
        Sky sky = m >= 4 && m <= 8 && d < 0.08 ? Sky.STORMY : d < 0.45 ? Sky.FAIR : d < 0.75 ? Sky.CLOUDY : Sky.WET;
        double mean = MEAN[m] - 0.0065 * (city.elevation() - 170) + r.nextGaussian() * 2.5;
        double spread = SPREAD[m] * (sky == Sky.FAIR ? 1.1 : sky == Sky.WET ? 0.6 : 0.85);
        int wind = (sky == Sky.FAIR ? 5 : sky == Sky.CLOUDY ? 8 : 12) + r.nextInt(12);
        int direction = r.nextDouble() < 0.6 ? 6 + r.nextInt(2) : r.nextInt(8); // mostly W or NW

        List<Period> periods = new ArrayList<>();
        for (int p = 0; p < 4; p++) {
            double t = mean + spread * PERIOD_SHIFT[p];
            int avg = (int) Math.round(t);
            int symbol = symbol(sky, p, avg, r);
            int intensity = intensity(symbol);
            boolean storm = symbol >= 43;
            int sun = symbol <= 6 ? SUN[symbol] + r.nextInt(20)
                    : storm || symbol <= 9 || (symbol >= 19 && symbol <= 21) ? 20 + r.nextInt(20) : r.nextInt(15);
            int rain = symbol <= 6 ? RAIN[symbol] + r.nextInt(15) : 60 + 15 * intensity + r.nextInt(10);
            int force = Math.max(2, wind + (p == 2 ? 5 : p == 0 ? -3 : 0) + r.nextInt(5) + (storm ? 15 : 0));
            int gust = force + 8 + r.nextInt(15) + (storm ? 20 : 0);
            int humidity = Math.min(99, 45 + (sky == Sky.WET ? 30 : sky == Sky.CLOUDY ? 15 : 0)
                    + (p == 0 ? 15 : 0) + r.nextInt(10));
            int zero = Math.max(0, Math.min(4800, (int) Math.round((city.elevation() + t / 0.0065) / 100) * 100));
            int accuracy = Math.max(40, 95 - 7 * daysAhead - r.nextInt(6));
            periods.add(new Period(p, symbol, avg - 1 - r.nextInt(2), avg + 1 + r.nextInt(2), avg,
                    DIRECTIONS[(direction + r.nextInt(3) + 7) % 8], force, gust, Math.min(100, sun), Math.min(100, rain),
                    Math.max(0, zero - 300), zero, humidity, accuracy));
        }
        return periods;
    }

    /**
     * PeriodView's symbols: 1 sun, 2 veil, 3 clearing, 4 overcast, 5 partly cloudy, 6 very cloudy,
     * 7-9 showers, 10-12 rain, 19-21 snow showers, 22-24 snow, 31-33 sleet, 43-45 thunderstorms;
     * each precipitation triple is light, medium, hard.
     */
    private static int symbol(Sky sky, int period, int temp, SplittableRandom r) {
        double d = r.nextDouble();
        switch (sky) {
            case FAIR:
                return d < 0.7 ? 1 : d < 0.9 ? 3 : 2;
            case CLOUDY:
                return d < 0.35 ? 5 : d < 0.65 ? 6 : d < 0.85 ? 4 : 2;
            case STORMY:
                if (period >= 2 && temp >= 15)
                    return 43 + r.nextInt(3);
                return d < 0.5 ? 5 : 7;
            default:
                if (d < 0.25)
                    return d < 0.1 ? 4 : 6;
                int intensity = r.nextDouble() < 0.5 ? 0 : r.nextDouble() < 0.7 ? 1 : 2;
                boolean showers = d < 0.6;
                if (temp <= 0)
                    return (showers ? 19 : 22) + intensity;
                if (temp <= 2)
                    return 31 + intensity;
                return (showers ? 7 : 10) + intensity;
        }
    }

    /** 0 light, 1 medium, 2 hard for precipitation and storm symbols. */
    private static int intensity(int symbol) {
        return symbol >= 43 ? symbol - 43 : (symbol - 7) % 3;
    }
}
