// The overlay's backend in the server stand-in: login at /v2/init (checks the signature, answers
// the device's fzudid), the hidden page at /scripts, the portal, banner and event pages, push
// click confirmations at /event/open/<id> and the renderer's script batches at /static/batch.
// Signature: the request's parameters but sig, sorted by name then value, joined as name=value
// with '&', HMAC-SHA256 with the consumer's secret, lower-case hex. Pages and the consumers' keys
// and secrets lie in data/overlay.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OverlayBackend {
    private static final String BOUNDARY = "--fzbatch";

    public static void register(StubServer server) {
        server.handle("/v2/init", OverlayBackend::init);
        server.handle("/scripts", page("scripts.html"));
        server.handle("/news", page("portal.html"));
        server.handle("/clans", page("portal.html"));
        server.handle("/notifications/", page("notification.html"));
        server.handle("/events/", page("event.html"));
        server.handle("/event/open/", ex -> StubServer.answer(ex, 200, "{}"));
        server.handle("/static/batch", OverlayBackend::batch);
        // the portal's own page is the root; any other path stays unknown
        server.handle("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/"))
                page("portal.html").handle(ex);
            else
                StubServer.answer(ex, 404, "{}");
        });
    }

    private static HttpHandler page(String name) {
        return ex -> StubServer.answer(ex, 200, "text/html; charset=utf-8", StubServer.file("overlay/" + name));
    }

    private static void init(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        Properties consumers = new Properties();
        consumers.load(new ByteArrayInputStream(StubServer.file("overlay/consumers.properties")));
        String secret = consumers.getProperty(String.valueOf(params.get("consumerKey")));
        String sig = params.remove("sig");
        if (secret == null || sig == null || !sig.equals(sign(params, secret))) {
            StubServer.answer(ex, 401, "{\"error\":\"bad signature\"}");
            return;
        }
        String fzudid = params.get("fzudid");
        if (fzudid == null) {
            String device = params.containsKey("advertId") ? params.get("advertId") : params.get("androidId");
            fzudid = UUID.nameUUIDFromBytes((params.get("consumerKey") + "/" + device).getBytes(StandardCharsets.UTF_8)).toString();
        }
        StubServer.answer(ex, 200, "{\"fzudid\":\"" + fzudid + "\"}");
    }

    static String sign(Map<String, String> params, String secret) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet())
            pairs.add(e.getKey() + "=" + e.getValue());
        pairs.sort((a, b) -> {
            int byName = a.substring(0, a.indexOf('=')).compareTo(b.substring(0, b.indexOf('=')));
            return byName != 0 ? byName : a.compareTo(b);
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(String.join("&", pairs).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The boundary line, then each known file as its name line and its bytes closed by the boundary. */
    private static void batch(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((BOUNDARY + "\n").getBytes(StandardCharsets.UTF_8));
        for (String name : StubServer.params(ex.getRequestURI().getRawQuery()).values()) {
            File file = new File(StubServer.DATA, "overlay/static/" + new File(name).getName());
            if (!file.isFile())
                continue;
            out.write((name + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(StubServer.file("overlay/static/" + file.getName()));
            out.write((BOUNDARY + "\n").getBytes(StandardCharsets.UTF_8));
        }
        StubServer.answer(ex, 200, "application/octet-stream", out.toByteArray());
    }
}
