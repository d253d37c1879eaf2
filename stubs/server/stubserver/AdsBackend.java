// Stand-in for the game's own in-house ads server: the in-house bid (GI_BID_URL, /v5/internal),
// the video and end card of a bid (GI_VIDEO_URL, /v5/get_video, files under /v5/get_video/) and
// the impression confirmation (CONFIRM_URL, /v5/impression). The ads of each app lie in
// data/gi_ads.json, their files in data/gi/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBackend {
    public static void register(final StubServer server) {
        server.handle("/v5/internal", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    bid(ex);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.handle("/v5/get_video", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    video(server, ex);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.handle("/v5/impression", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String id = StubServer.params(ex.getRequestURI().getRawQuery()).get("id");
                if (id == null || id.isEmpty())
                    StubServer.answer(ex, 400, "{\"status\":\"no impression id\"}");
                else
                    StubServer.answer(ex, 200, "{\"status\":\"ok\"}");
            }
        });
    }

    static void bid(HttpExchange ex) throws IOException, JSONException {
        JSONObject ad = find(StubServer.params(ex.getRequestURI().getRawQuery()), "app", null);
        if (ad == null) {
            StubServer.answer(ex, 404, "{\"error\":\"no ad\"}");
            return;
        }
        // A fresh impression id for every bid; the confirmation names it.
        StubServer.answer(ex, 200, new JSONObject().put("ecpm", ad.getDouble("ecpm")).put("data", ad.getString("data"))
                .put("id", UUID.randomUUID().toString()).put("payload", ad.optString("payload")).toString());
    }

    static void video(StubServer server, HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/v5/get_video/")) {
            File file = new File(new File(StubServer.DATA, "gi"), new File(path).getName());
            if (file.isFile())
                StubServer.answer(ex, 200, "application/octet-stream", StubServer.file("gi/" + file.getName()));
            else
                StubServer.answer(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = StubServer.params(ex.getRequestURI().getRawQuery());
        JSONObject ad = find(params, "app", params.get("id"));
        if (ad == null) {
            StubServer.answer(ex, 404, "{\"error\":\"no video\"}");
            return;
        }
        String files = server.url + "/v5/get_video/";
        StubServer.answer(ex, 200, new JSONObject().put("video", files + ad.getString("video")).put("final", files + ad.getString("final"))
                .put("video_id", ad.getString("data") + "_video").put("final_id", ad.getString("data") + "_final").toString());
    }

    /** The app's first ad, or the one whose creative is the given id. */
    static JSONObject find(Map<String, String> params, String appKey, String creative) throws IOException, JSONException {
        JSONObject apps = new JSONObject(new String(StubServer.file("gi_ads.json"), StandardCharsets.UTF_8));
        JSONArray ads = apps.optJSONArray(String.valueOf(params.get(appKey)));
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (creative == null || creative.equals(ad.getString("data")))
                return ad;
        }
        return null;
    }
}
