/*
 * Holds app-wide constants: numeric error codes, architecture values, server base URIs, preference
 * and storage key names, HTML placeholders, and a Location value type for site page paths. All
 * four URI fields are built once at class load through parseUri, so a malformed literal yields a
 * null field and a logged message instead of an exception during class initialization.
 */
package com.elravo.fzmobile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Constants {
    public final static int VERSION = 21602;

    public final static int ERROR_CODE_CONNECT_TIMEOUT = 1;

    public final static int ERROR_CODE_AUTHORIZE = 2;

    public final static int ERROR_CODE_HOST_NOT_FOUND = 3;

    public final static int ERROR_CODE_IO = 4;

    public final static int ERROR_CODE_NETWORK_UNAVAILABLE = 5;

    public final static int ARCH_32_BIT = 32;
    public final static int ARCH_64_BIT = 64;

    public final static URI HOST_URI_PRODUCTION = parseUri("https://api.example");
    public final static URI HOST_URI_RC = parseUri("http://rc.example");
    public final static URI HOST_URI_TEST = parseUri("http://test.example");
    /**
     * Unlike the three host URIs above, this field is not final, so code elsewhere can reassign it
     * at run time.
     */
    public static URI GCM_CLICK_CALLBACK_URI = parseUri("https://push.example/event/open/");

    public final static String FUNZAY_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    public final static String EVENTS_PATH  = "/events/push/";

    public final static String HIDDEN_PATH = "/scripts";

    public final static String PUSH_TOKEN = "push_token";
    public final static String GCM_SENDER_ID = "gcm_sender_id";
    public final static String EVENTS_NUMBER = "events_number";
    public final static String NEWS_NUMBER = "news_number";

    public final static String KEY_SETTINGS = "KEY_SETTINGS";
    public final static String KEY_XLD_COOKIE = "KEY_XLD_COOKIE";

    public static final String EMPTY_HTML = "<html><body></body></html>";
    public static final String EMPTY_HTML_URL = "about:blank";
    public static final String DEFAULT_DATA_ROOT = "file:///android_asset/";

    /**
     * Converts the string with the URI constructor and catches URISyntaxException; on failure it
     * logs at SEVERE without the offending text or exception and returns null, so readers of the
     * URI fields must allow for null.
     */
    private static URI parseUri(String uri) {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            Logger.getLogger("URI parser").log(Level.SEVERE, "Some error on parsing String to URI");
            return null;
        }
    }

    /**
     * Wraps a page path string; toString returns it unchanged and equality compares the path text,
     * so new Location("/games") equals PAGE_GAMES, while PAGE_EMPTY carries the empty path.
     */
    public static class Location {
        public final static Location PAGE_SUPPORT_FAQ = new Location("/support/faq");
        public final static Location PAGE_SUPPORT_NEW = new Location("/support/new");
        public final static Location PAGE_SUPPORT_HISTORY = new Location("/support/history");
        public final static Location PAGE_GAMES = new Location("/games");
        public final static Location PAGE_NEWS_FEED = new Location("/newsfeed");
        public final static Location PAGE_PROFILE = new Location("/profile");
        public final static Location PAGE_CLANS = new Location("/clans");
        public final static Location PAGE_NEWS = new Location("/news");
        public final static Location PAGE_EMPTY = new Location("");

        private final String value;

        public Location(String location) {
            value = location;
        }

        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // A null argument or any object that is not a Location fails the instanceof test and
            // yields false.
            return o instanceof Location && value.equals(((Location)o).value);
        }
    }
}
