// Stand-in for the game's own servers, which can't be had here: one small HTTP server on 127.0.0.1
// (the JDK's com.sun.net.httpserver). Each backend it plays registers its paths in start(); the
// data they serve lies in plain files in stubs/server/data. Runs and tests reach it only through
// the settings the code has (GIServices.SetServer, AdsSettings URL fields, the overlay's Settings,
// twitter4j's system properties).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** Folder of the served data files; tests and the start run from the project's root. */
    public static File DATA = new File("stubs/server/data");

    public final HttpServer http;
    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public final String url;
    /** Every request seen, as "METHOD /path?query" followed by " " and the body when there is one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        TwitterBackend.register(server);
        AdsBackend.register(server);
        GiBackend.register(server);
        NetworksBackend.register(server);
        OverlayBackend.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves a path prefix; the request is logged before the handler runs. */
    public void handle(String path, final HttpHandler handler) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    ex.setAttribute("body", body);
                    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                    handler.handle(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** Requests whose line contains the given text. */
    public List<String> requests(String part) {
        List<String> out = new ArrayList<String>();
        synchronized (requests) {
            for (String r : requests)
                if (r.contains(part))
                    out.add(r);
        }
        return out;
    }

    public static byte[] body(HttpExchange ex) {
        return (byte[]) ex.getAttribute("body");
    }

    /** Query (or form body) parameters, decoded, in their order. */
    public static Map<String, String> params(String query) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (query == null)
            return out;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    public static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    public static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void answer(HttpExchange ex, int code, String json) throws IOException {
        answer(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
