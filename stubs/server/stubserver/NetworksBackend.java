// Stand-in for the bid endpoints of the ad networks: the game server's bids for AdMob, MoPub, Unity
// Ads and Vungle (the *_BID_URL settings, the GI backend function "external?provider=...&app=...",
// which a batch can carry too) and Audience Network's OpenRTB bidder (AdsSettings.BIDDER_URL,
// pointed at /placementbid.ortb), with its win and loss notices. The prices lie in
// data/network_bids.json: per provider, per app (or, for "fb", per placement), in dollars per
// thousand views.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworksBackend {
    public static void register(final StubServer server) {
        GiBackend.ENDPOINTS.put("external", params -> {
            double price = price(params.get("provider"), params.get("app"));
            if (price <= 0)
                return new GiBackend.Answer(404, "{\"error\":\"no bid\"}");
            // A fresh bid id each time: the server callback of a shown ad names it.
            return new GiBackend.Answer(200, "{\"ecpm\":" + price + ",\"id\":\"" + UUID.randomUUID() + "\"}");
        });
        server.handle("/placementbid.ortb", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                if (path.endsWith("/win") || path.endsWith("/loss")) {
                    StubServer.answer(ex, 200, "text/plain", new byte[0]);
                    return;
                }
                try {
                    ortb(server, ex);
                } catch (JSONException e) {
                    StubServer.answer(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** OpenRTB: one bid for the first impression, or 204 (no bid) without a buyer id or a price. */
    static void ortb(StubServer server, HttpExchange ex) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        String buyer = request.optJSONObject("user") == null ? "" : request.getJSONObject("user").optString("buyeruid");
        double price = price("fb", imp.optString("tagid"));
        if (buyer.isEmpty() || price <= 0) {
            StubServer.answer(ex, 204, "text/plain", new byte[0]);
            return;
        }
        String bidId = UUID.randomUUID().toString();
        String notices = server.url + "/placementbid.ortb/";
        JSONObject bid = new JSONObject().put("id", bidId).put("impid", imp.getString("id")).put("price", price)
                .put("adm", imp.getString("tagid") + ":" + bidId)
                .put("nurl", notices + "win?bid=" + bidId)
                .put("lurl", notices + "loss?bid=" + bidId + "&code=${AUCTION_LOSS}");
        StubServer.answer(ex, 200, new JSONObject().put("id", request.optString("id")).put("bidid", bidId)
                .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString());
    }

    static double price(String provider, String key) throws IOException {
        try {
            JSONObject prices = new JSONObject(new String(StubServer.file("network_bids.json"), StandardCharsets.UTF_8)).optJSONObject(String.valueOf(provider));
            return prices == null ? 0 : prices.optDouble(String.valueOf(key), 0);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
