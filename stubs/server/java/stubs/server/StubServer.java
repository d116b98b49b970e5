// Stand-in for the app's servers, for tests and the start command: one local HTTP server on
// 127.0.0.1 that answers every host the app names (weather-api.example, popups.example,
// moreapps.example, moreapps.vendor.example, ads-config.example). start() points the JVM's http
// proxy at it, so the app's http://<host>/... requests arrive here unchanged and are dispatched on
// the host. Answers are computed from the small data set in stubdata/.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {

    private static final String WEATHER = "http://weather-api.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String DEFAULT_POPUPS =
            "{\"popups\":{\"interstitial\":{\"count\":1,\"unit\":\"start\",\"again_min_delay\":0,\"temporisation\":0}}}";
    private static final Map<Integer, int[]> DEFAULT_CASCADES =
            Map.of(2, new int[]{2}, 3, new int[]{10, 2}, 4, new int[]{10, 2}, 5, new int[]{2});
    /** Flash list items: name, video file base name. */
    private static final String[][] ANIMATIONS = {{"Satellitenfilm", "satfilm"}, {"Flow", "flow"},
            {"Warnung", "warnung"}, {"Biowetter", "biowetter"}};
    private static final String[][] FLASHES = {{"Flash", "flash"}};
    /** More apps: key (image name prefix, no '_'), title, text, button title, url. */
    private static final String[][] APPS = {
            {"skiwetter", "Skiwetter", "Schneehöhen und Pistenwetter für die Alpen.", "Installieren", "com.example.skiwetter"},
            {"pollen", "Pollenwarnung", "Die tägliche Pollenbelastung in Ihrer Region.", "Installieren", "com.example.pollenwarnung"},
            {"webcams", "Alpen-Webcams", "Live-Bilder aus den Bergen.", "Ansehen", "http://moreapps.example/webcams"}};

    private static StubServer running;

    private final HttpServer http;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private volatile String latestVersion;
    private volatile String cascades;
    private volatile String popups;

    private record Response(int status, String type, byte[] body) {
        static Response json(String json) {
            return new Response(200, JSON, json.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServer(HttpServer http) {
        this.http = http;
        reset();
    }

    /** Starts the server once (later calls return the same instance) and points the http proxy at it. */
    public static synchronized StubServer start() {
        return start(0);
    }

    private static synchronized StubServer start(int port) {
        if (running == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                StubServer server = new StubServer(http);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                // A thread inherits daemon status: started from a daemon thread, the server's dispatcher
                // thread does not keep the JVM alive after the tests or the app have finished.
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = server;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        return running;
    }

    /** Start command: runs the server until the process is stopped; optional argument: the port. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer on 127.0.0.1:" + server.port()
                + " (client: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Restores the default answers and clears the recorded requests and failing commands. */
    public synchronized void reset() {
        latestVersion = "";
        setCascades(DEFAULT_CASCADES);
        popups = DEFAULT_POPUPS;
        failing.clear();
        requests.clear();
    }

    /** The absolute URIs (http://host/path?query, as sent) of the requests received since the last reset. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The update-check answer; "" (the default) means no update. */
    public void setLatestVersion(String version) {
        latestVersion = version == null ? "" : version;
    }

    /** The ad cascade answer's content array as JSON, e.g. [{"place":2,"cascade":[2]}]. */
    public void setCascades(String contentJson) {
        cascades = contentJson;
    }

    /** The ad cascade answer: place to AdvertProvider codes. */
    public void setCascades(Map<Integer, int[]> cascadesByPlace) {
        List<String> entries = new ArrayList<>();
        new TreeMap<>(cascadesByPlace).forEach((place, codes) -> {
            StringBuilder sb = new StringBuilder("{\"place\":" + place + ",\"cascade\":[");
            for (int i = 0; i < codes.length; i++)
                sb.append(i > 0 ? "," : "").append(codes[i]);
            entries.add(sb.append("]}").toString());
        });
        cascades = "[" + String.join(",", entries) + "]";
    }

    /**
     * The popup answer's content as JSON, e.g. {"popups":{"moreapps":{"count":1,"unit":"start"}}};
     * null answers "content":null (no popup).
     */
    public void setPopups(String contentJson) {
        popups = contentJson == null ? "null" : contentJson;
    }

    /** Makes /proxy?cmd=<cmd> on weather-api.example answer HTTP 500 until the next reset. */
    public void failCommand(String cmd) {
        failing.add(cmd);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String header = exchange.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            requests.add(uri.isAbsolute() ? uri.toString() : "http://" + host + uri);
            Response response;
            try {
                response = route(host, uri.getPath(), query(uri.getRawQuery()));
            } catch (RuntimeException e) {
                response = Response.text(500, "stub server error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type());
            exchange.sendResponseHeaders(response.status(), response.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body());
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(String host, String path, Map<String, String> q) {
        byte[] image = null;
        switch (host) {
            case "weather-api.example":
                if (path.equals("/proxy"))
                    return proxy(q);
                if (path.startsWith("/img/") && path.endsWith(".png"))
                    image = Images.weather(path.substring(5, path.length() - 4));
                else if (path.equals("/thumb") && q.getOrDefault("video", "").contains("."))
                    image = Images.thumbnail(q.get("video"));
                else if (path.startsWith("/video/") && path.endsWith(".mp4"))
                    return new Response(200, "video/mp4", Images.movie());
                break;
            case "popups.example":
                if (path.equals("/popups.php"))
                    return Response.json("{\"success\":true,\"error\":null,\"content\":" + popups + "}");
                break;
            case "moreapps.example":
                if (path.equals("/moreapps.php"))
                    return Response.json(moreapps());
                if (path.startsWith("/img/") && path.endsWith(".png"))
                    image = Images.moreapps(path.substring(5, path.length() - 4));
                break;
            case "moreapps.vendor.example":
                if (path.equals("/appversion.php"))
                    return Response.json(latestVersion.isEmpty() ? "{\"version\":\"\"}"
                            : "{\"version\":" + Json.q(latestVersion) + ",\"url\":"
                            + Json.q("market://details?id=" + q.getOrDefault("id", "")) + "}");
                break;
            case "ads-config.example":
                if (path.equals("/get_app_cascades"))
                    return Response.json("{\"success\":true,\"content\":" + cascades + "}");
                break;
            default:
                break;
        }
        return image != null ? new Response(200, "image/png", image) : Response.text(404, "not found: " + host + path);
    }

    private Response proxy(Map<String, String> q) {
        String cmd = q.getOrDefault("cmd", "");
        if (failing.contains(cmd))
            return Response.text(500, "failure of " + cmd + " requested by the test");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        double[] pos = position(q);
        City city = q.containsKey("id") ? City.byId(q.get("id"))
                : pos == null ? null : City.nearestFirst(pos[0], pos[1]).get(0);
        switch (cmd) {
            case "forecasts":
                return Response.json(city == null ? Json.error("unknown id") : Json.ok(Weather.forecasts(city, now)));
            case "live":
                return Response.json(city == null ? Json.error("unknown id") : Json.ok(Weather.live(city, now)));
            case "search": {
                String country = q.getOrDefault("country", "AT");
                List<City> found = City.search(q.getOrDefault("q", ""), country);
                return Response.json(Json.ok(Json.array(found, City::json)));
            }
            case "reversegeoloc":
                return Response.json(pos == null ? Json.error("no position")
                        : Json.ok(Json.array(City.nearestFirst(pos[0], pos[1]), City::json)));
            case "mapradar":
                return Response.json(city == null || !q.getOrDefault("type", "").matches("radar|precip|sat")
                        ? Json.error("unknown id or type") : radar(q.get("type"), now));
            case "flashlist":
                return Response.json(flashList(q.getOrDefault("type", ""), now));
            default:
                return Response.json(Json.error("unknown cmd"));
        }
    }

    /** The mapradar answer: two map layers and FRAMES frames every 15 minutes up to now; the date key alternates utc/timestep. */
    private static String radar(String type, LocalDateTime now) {
        LocalDateTime last = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 15 * 15);
        StringBuilder sb = new StringBuilder("{\"success\":true,\"status\":\"ok\",\"map-layers\":[")
                .append("{\"map-layer\":\"" + WEATHER + "/img/radar_bg.png\",\"zindex\":0},")
                .append("{\"map-layer\":\"" + WEATHER + "/img/radar_fg.png\",\"zindex\":1}],\"map-content\":[");
        for (int i = 0; i < Images.FRAMES; i++) {
            LocalDateTime time = last.minusMinutes(15L * (Images.FRAMES - 1 - i));
            sb.append(i > 0 ? "," : "").append(i % 2 == 0 ? "{\"utc\":" : "{\"timestep\":")
                    .append(Json.q(time.format(Weather.DATE_TIME)))
                    .append(",\"image\":\"" + WEATHER + "/img/" + type + "_" + i + ".png\"}");
        }
        return sb.append("]}").toString();
    }

    /** The flashlist answer: the items carry the requested type; thumbnails name their video in a video= part. */
    private static String flashList(String type, LocalDateTime now) {
        String[][] items = type.equals("animation") ? ANIMATIONS : type.equals("flash") ? FLASHES : new String[0][];
        String date = Json.q(now.truncatedTo(ChronoUnit.HOURS).format(Weather.DATE_TIME));
        return Json.ok(Json.array(List.of(items), item -> "{\"name\":" + Json.q(item[0]) + ",\"type\":" + Json.q(type)
                + ",\"date\":" + date + ",\"thumbnail\":\"" + WEATHER + "/thumb?size=s&video=" + item[1] + ".mp4\""
                + ",\"movie\":\"" + WEATHER + "/video/" + item[1] + ".mp4\"}"));
    }

    /** The more-apps answer: version 1, the apps in the order of APPS. */
    private static String moreapps() {
        List<String> keys = new ArrayList<>();
        StringBuilder apps = new StringBuilder();
        for (String[] app : APPS) {
            String img = "http://moreapps.example/img/" + app[0];
            apps.append(keys.isEmpty() ? "" : ",").append(Json.q(app[0])).append(":{\"title\":").append(Json.q(app[1]))
                    .append(",\"text\":").append(Json.q(app[2])).append(",\"buttonTitle\":").append(Json.q(app[3]))
                    .append(",\"url\":").append(Json.q(app[4])).append(",\"logo\":").append(Json.q(img + "_logo.png"))
                    .append(",\"visual\":").append(Json.q(img + "_visual.png")).append('}');
            keys.add(app[0]);
        }
        return "{\"success\":true,\"error\":null,\"content\":{\"order\":" + Json.q(String.join(",", keys))
                + ",\"version\":1,\"apps\":{" + apps + "}}}";
    }

    private static double[] position(Map<String, String> q) {
        try {
            return new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                q.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
