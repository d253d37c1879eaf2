// Stand-in for Twitter's OAuth 1.0a and status endpoints, as twitter4j calls them. register() also
// points twitter4j at this server through its system properties. A request token is issued to a
// consumer; the authentication page signs the user in and sends the browser back to the callback
// with a verifier; the verifier buys an access token; statuses are posted only with an access
// token this server issued. Signatures are not checked.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterBackend {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");
    private static final AtomicLong ids = new AtomicLong(1000);

    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();   // request token -> callback
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();   // request token -> verifier
    private final Map<String, Long> users = new ConcurrentHashMap<String, Long>();           // access token -> user id

    public static void register(StubServer server) {
        final TwitterBackend twitter = new TwitterBackend();
        System.setProperty("twitter4j.restBaseURL", server.url + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", server.url + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", server.url + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authorizationURL", server.url + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", server.url + "/oauth/authenticate");
        server.handle("/oauth/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                twitter.oauth(ex);
            }
        });
        server.handle("/1.1/statuses/update.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                twitter.update(ex);
            }
        });
    }

    /** The oauth_ parameters of the Authorization header and of the form body. */
    private static Map<String, String> oauthParams(HttpExchange ex) {
        Map<String, String> out = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null)
            for (Matcher m = OAUTH_PARAM.matcher(header); m.find(); )
                out.put(m.group(1), StubServer.params("v=" + m.group(2)).get("v"));
        return out;
    }

    private void oauth(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> oauth = oauthParams(ex);
        if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
            String token = UUID.randomUUID().toString();
            callbacks.put(token, oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob");
            form(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
            String token = StubServer.params(ex.getRequestURI().getRawQuery()).get("oauth_token");
            if (token == null || !callbacks.containsKey(token)) {
                form(ex, 401, "unknown request token");
                return;
            }
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            // Unlike Twitter, which first shows a sign-in page and, for an "oob" callback, a PIN,
            // this stub redirects at once, so an "oob" callback yields a Location of
            // "oob?oauth_token=...&oauth_verifier=...".
            ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            StubServer.answer(ex, 302, "text/plain", new byte[0]);
        } else if (path.equals("/oauth/access_token") && oauth.containsKey("oauth_token")
                && oauth.containsKey("oauth_verifier") && oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
            callbacks.remove(oauth.get("oauth_token"));
            long user = ids.incrementAndGet();
            String token = user + "-" + UUID.randomUUID();
            users.put(token, user);
            form(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + user + "&screen_name=user" + user);
        } else {
            form(ex, 401, "Invalid request token");
        }
    }

    private void update(HttpExchange ex) throws IOException {
        Long user = users.get(String.valueOf(oauthParams(ex).get("oauth_token")));
        if (user == null) {
            StubServer.answer(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        String text = StubServer.params(new String(StubServer.body(ex), StandardCharsets.UTF_8)).get("status");
        String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
        long id = ids.incrementAndGet();
        try {
            JSONObject author = new JSONObject().put("id", user).put("screen_name", "user" + user).put("created_at", now);
            // The stub's status has only id, id_str, text, created_at and a three-field user, far
            // fewer fields than Twitter's tweet object. It also accepts a repeated text, which
            // Twitter rejects as a duplicate status.
            StubServer.answer(ex, 200, new JSONObject().put("id", id).put("id_str", String.valueOf(id))
                    .put("text", text).put("created_at", now).put("user", author).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void form(HttpExchange ex, int code, String body) throws IOException {
        StubServer.answer(ex, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }
}
