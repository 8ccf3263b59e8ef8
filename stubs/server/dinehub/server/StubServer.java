// Stand-in for the app's backend, which can't be had here (see README, "Stand-ins"): a replacement
// server on 127.0.0.1 that computes every answer from its own stored data.
package dinehub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver) that answers the app's requests from its own data (Backend, seeded
 * from seed.json) and the Google geocoding and directions calls from its own places (Geo).
 *
 * <ul>
 * <li>GET or POST .../AppRequestProcessor with a form (query string or body) holding actionCode,
 * serviceCode and the request's fields: 200 {"records":[{...},...]}; a request the server
 * refuses: 400 {"message":"..."}.</li>
 * <li>GET .../geocode/json?address=... or ?latlng=lat,lng and .../directions/json?origin=..&amp;destination=..:
 * Google's reply shape.</li>
 * </ul>
 * The app points at it through its settings: serverUrl() and mapsApiUrl().
 */
public final class StubServer {

    private final HttpServer http;
    private final Backend backend;

    private StubServer(HttpServer http, Backend backend) {
        this.http = http;
        this.backend = backend;
    }

    /** Starts on 127.0.0.1 at the port (0 = any free port) with the seed data shipped beside this class. */
    public static StubServer start(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path next to " + StubServer.class.getName());
            }
            return start(port, new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    public static StubServer start(int port, String seedJson) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, new Backend(seedJson));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's server URL setting. */
    public String serverUrl() {
        return "http://127.0.0.1:" + port() + "/rweb/";
    }

    /** The value for the app's Google web API setting. */
    public String mapsApiUrl() {
        return "http://127.0.0.1:" + port() + "/maps/api/";
    }

    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.endsWith("/AppRequestProcessor")) {
                List<Map<String, String>> records = backend.answer(params.get("actionCode"), params.get("serviceCode"), params);
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("records", records);
                reply = body;
            } else if (path.endsWith("/geocode/json")) {
                synchronized (backend) {
                    // Only the address and latlng parameters reach the geocoder, so a key or any
                    // other parameter (language, region, bounds) is ignored; Google's geocoding
                    // service instead answers a request without a valid key with status
                    // REQUEST_DENIED.
                    reply = backend.geo.geocode(params.get("address"), params.get("latlng"));
                }
            } else if (path.endsWith("/directions/json")) {
                synchronized (backend) {
                    // Only origin and destination are passed on, so a key and options such as
                    // mode, waypoints or alternatives have no effect; Google's directions service
                    // refuses a request without a valid key and changes its route for those
                    // options.
                    reply = backend.geo.directions(params.get("origin"), params.get("destination"));
                }
            } else {
                code = 404;
                reply = message("There is nothing at " + path + ".");
            }
        } catch (Backend.Refusal e) {
            code = 400;
            reply = message(e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = message("The server failed: " + e);
        }
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** java -cp target/test-classes dinehub.server.StubServer [port [seed.json]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1
                ? start(port, new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8))
                : start(port);
        System.out.println("DineHub stand-in server: " + server.serverUrl() + "  (Google maps API: " + server.mapsApiUrl() + ")");
    }
}
