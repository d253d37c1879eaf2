// Stand-in for the game's own in-house ads server, as functions of the GI backend (so that a batch
// can carry them too): the in-house bid (GI_BID_URL, "internal"), the video and end card of a bid
// (GI_VIDEO_URL, "get_video"; the files under /v5/get_video/) and the impression confirmation
// (CONFIRM_URL, "impression"). The ads of each app lie in data/gi_ads.json, their files in data/gi/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBackend {
    public static void register(final StubServer server) {
        GiBackend.ENDPOINTS.put("internal", params -> {
            JSONObject ad = find(params.get("app"), null);
            if (ad == null)
                return new GiBackend.Answer(404, "{\"error\":\"no ad\"}");
            // A fresh impression id for every bid; the confirmation names it.
            return new GiBackend.Answer(200, new JSONObject().put("ecpm", ad.getDouble("ecpm")).put("data", ad.getString("data"))
                    .put("id", UUID.randomUUID().toString()).put("payload", ad.optString("payload")).toString());
        });
        GiBackend.ENDPOINTS.put("get_video", params -> {
            JSONObject ad = find(params.get("app"), params.get("id"));
            if (ad == null)
                return new GiBackend.Answer(404, "{\"error\":\"no video\"}");
            String files = server.url + "/v5/get_video/";
            return new GiBackend.Answer(200, new JSONObject().put("video", files + ad.getString("video")).put("final", files + ad.getString("final"))
                    .put("video_id", ad.getString("data") + "_video").put("final_id", ad.getString("data") + "_final").toString());
        });
        GiBackend.ENDPOINTS.put("impression", params -> {
            String id = params.get("id");
            if (id == null || id.isEmpty())
                return new GiBackend.Answer(400, "{\"status\":\"no impression id\"}");
            return new GiBackend.Answer(200, "{\"status\":\"ok\"}");
        });
        server.handle("/v5/get_video/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(new File(StubServer.DATA, "gi"), new File(ex.getRequestURI().getPath()).getName());
                if (file.isFile())
                    StubServer.answer(ex, 200, "application/octet-stream", StubServer.file("gi/" + file.getName()));
                else
                    StubServer.answer(ex, 404, "text/plain", new byte[0]);
            }
        });
    }

    /** The app's first ad, or the one whose creative is the given id. */
    static JSONObject find(String app, String creative) throws IOException, JSONException {
        JSONObject apps = new JSONObject(new String(StubServer.file("gi_ads.json"), StandardCharsets.UTF_8));
        JSONArray ads = apps.optJSONArray(String.valueOf(app));
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (creative == null || creative.equals(ad.getString("data")))
                return ad;
        }
        return null;
    }
}
