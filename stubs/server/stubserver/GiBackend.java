// The GI backend of the server stand-in: the settings, attribution and purchase API that the
// giservices code calls under BASE_URL (one path per function, below an API version such as /v5/).
// config serves data/config.json (or the data file named by -Dserver.config) with the server's time added; conversion and advid store nothing
// and answer OK once their parameters are there; purchase always refuses; batch answers each packed
// request through the same endpoints, under the key "reponses" the code reads. Other backends add
// functions to ENDPOINTS.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiBackend {
    /** The API versions BASE_URL may name. */
    public static final String[] VERSIONS = {"/v4/", "/v5/", "/v6/", "/v7/"};

    public static class Answer {
        public final int code;
        public final String body;

        public Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** One function: answers the decoded query (or form) parameters. */
    public interface Endpoint {
        Answer answer(Map<String, String> params) throws Exception;
    }

    /** Functions by their path below the version, e.g. "config". */
    public static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();

    static {
        ENDPOINTS.put("config", params -> {
            if (!params.containsKey("app"))
                return new Answer(400, "{\"error\":\"no app\"}");
            JSONObject settings = new JSONObject(new String(StubServer.file(System.getProperty("server.config", "config.json")), StandardCharsets.UTF_8));
            settings.put("time", System.currentTimeMillis() / 1000);
            return new Answer(200, settings.toString());
        });
        ENDPOINTS.put("conversion", params -> required(params, "app", "afid", "c"));
        ENDPOINTS.put("advid", params -> required(params, "app", "user_id", "advid"));
        ENDPOINTS.put("purchase", params -> new Answer(200, "{\"status\":\"FAIL\"}"));
        ENDPOINTS.put("batch", GiBackend::batch);
    }

    public static void register(StubServer server) {
        for (String version : VERSIONS) {
            server.handle(version, ex -> serve(ex, version));
        }
    }

    private static void serve(HttpExchange ex, String version) throws IOException {
        String func = ex.getRequestURI().getPath().substring(version.length());
        Endpoint endpoint = ENDPOINTS.get(func);
        if (endpoint == null) {
            StubServer.answer(ex, 404, "{\"error\":\"unknown function\"}");
            return;
        }
        Map<String, String> params = StubServer.params(ex.getRequestURI().getRawQuery());
        params.putAll(StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8)));
        Answer answer;
        try {
            answer = endpoint.answer(params);
        } catch (Exception e) {
            answer = new Answer(400, JSONObject.quote(String.valueOf(e)));
        }
        StubServer.answer(ex, answer.code, answer.body);
    }

    private static Answer required(Map<String, String> params, String... names) {
        for (String name : names)
            if (!params.containsKey(name))
                return new Answer(400, "{\"error\":\"no " + name + "\"}");
        return new Answer(200, "{\"status\":\"OK\"}");
    }

    /** q is {"requests":[{"func","params"}]}; each result carries the function's status and body. */
    private static Answer batch(Map<String, String> params) throws Exception {
        if (!params.containsKey("q"))
            return new Answer(400, "{\"error\":\"no q\"}");
        JSONArray requests = new JSONObject(params.get("q")).getJSONArray("requests");
        JSONArray responses = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String func = request.getString("func");
            Endpoint endpoint = "batch".equals(func) ? null : ENDPOINTS.get(func);
            Answer answer = endpoint == null ? new Answer(404, "") : endpoint.answer(StubServer.params(request.getString("params")));
            responses.put(new JSONObject()
                    .put("func", func)
                    .put("params", request.getString("params"))
                    .put("result", new JSONObject().put("statusCode", answer.code).put("body", answer.body)));
        }
        return new Answer(200, new JSONObject().put("reponses", responses).toString());
    }
}
