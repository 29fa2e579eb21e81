// Stand-in for the app's weather/geocode proxy (weatherapi.example/api.php), the IP-location service
// (ipfind.co/me) and the radar page host, none of which these machines can reach. Runs on the JDK's
// com.sun.net.httpserver on 127.0.0.1; point the app at it with the system properties
// weatherapi.url=http://127.0.0.1:PORT/api.php and ipfind.url=http://127.0.0.1:PORT/me.
// stubserver.ip.city names the gazetteer city /me reports as this machine's IP location (default Hanoi).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
    private static HttpServer server;
    private static final Set<String> KEYS = Collections.synchronizedSet(new HashSet<String>());

    /** Starts the server once (0 = any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stubserver on http://127.0.0.1:" + port + "  (-Dweatherapi.url=http://127.0.0.1:"
                + port + "/api.php -Dipfind.url=http://127.0.0.1:" + port + "/me)");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case "/api.php": api(ex, q.get("param")); break;
                case "/me": me(ex, q.get("auth")); break;
                case "/radar": radar(ex, q); break;
                default: send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad request: " + e);
        }
    }

    private static void api(HttpExchange ex, String param) throws IOException {
        int cut = param == null ? -1 : param.indexOf("&request=");
        if (cut < 0) {
            send(ex, 400, "text/plain", "missing param or request");
            return;
        }
        String type = query(param.substring(0, cut)).get("type");
        String upstream = param.substring(cut + "&request=".length());
        if ("1".equals(type)) {
            String key = UUID.randomUUID().toString().replace("-", "");
            KEYS.add(key);
            send(ex, 200, "text/plain", key);
        } else if (("2".equals(type) || "5".equals(type)) && upstream.contains("/forecast/")) {
            String[] p = upstream.substring(upstream.lastIndexOf('/') + 1).split(",");
            double lat = Double.parseDouble(p[0]);
            double lng = Double.parseDouble(p[1]);
            // Only epoch seconds are read as the time here; the real time-machine request also
            // takes a local date-time string, which makes parseLong throw and ends in a 400.
            JsonObject body = "2".equals(type) && p.length == 2
                    ? Forecast.forecast(lat, lng, System.currentTimeMillis() / 1000)
                    : "5".equals(type) && p.length == 3 ? Forecast.timeMachine(lat, lng, Long.parseLong(p[2])) : null;
            if (body == null) send(ex, 400, "text/plain", "bad forecast request");
            else send(ex, 200, "application/json", body.toString());
        } else if ("4".equals(type) && upstream.contains("geocode/json?")) {
            geocode(ex, query(upstream.substring(upstream.indexOf('?') + 1)));
        } else {
            send(ex, 400, "text/plain", "unknown request");
        }
    }

    private static void geocode(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray results = new JsonArray();
        if (q.containsKey("address")) {
            for (Gazetteer.Place p : Gazetteer.search(q.get("address"))) results.add(place(p, false));
        } else if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            results.add(place(Gazetteer.nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])), true));
        } else {
            // The Geocoding service answers a missing address or latlng with HTTP 200 and status
            // INVALID_REQUEST in JSON; this answers 400 with plain text.
            send(ex, 400, "text/plain", "geocode needs address or latlng");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("results", results);
        send(ex, 200, "application/json", o.toString());
    }

    private static JsonObject place(Gazetteer.Place p, boolean components) {
        JsonObject o = new JsonObject();
        o.addProperty("formatted_address", p.formatted());
        // Forward lookups get no address_components here, though the Geocoding service sends them
        // with every result, so reading them from an address search finds nothing.
        if (components) {
            JsonArray c = new JsonArray();
            c.add(component(p.name, p.name, "locality"));
            c.add(component(p.region, p.region, "administrative_area_level_1"));
            c.add(component(p.country, p.code, "country"));
            o.add("address_components", c);
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lng", p.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        o.add("geometry", geometry);
        return o;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        o.add("types", types);
        return o;
    }

    private static void me(HttpExchange ex, String auth) throws IOException {
        if (auth == null || !KEYS.contains(auth)) {
            send(ex, 401, "application/json", "{\"error\":\"invalid auth key\"}");
            return;
        }
        Gazetteer.Place p = Gazetteer.byName(System.getProperty("stubserver.ip.city", "Hanoi"));
        if (p == null) {
            send(ex, 500, "text/plain", "stubserver.ip.city is not a gazetteer city");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("country_code", p.code);
        o.addProperty("country", p.country);
        o.addProperty("city", p.name);
        o.addProperty("latitude", p.lat);
        o.addProperty("longitude", p.lng);
        send(ex, 200, "application/json", o.toString());
    }

    private static void radar(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><body style=\"font-family:sans-serif\">");
        b.append("<h3>Radar: ").append(html(q.get("type"))).append("</h3><p>Stand-in page, no map renderer.</p><ul>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            b.append("<li>").append(html(e.getKey())).append(": ").append(html(e.getValue())).append("</li>");
        }
        send(ex, 200, "text/html", b.append("</ul></body></html>").toString());
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
