/*
 * Performs the init call that registers this device and game with the server. buildParams collects
 * device, game and stored identifiers, and signParams signs them with the consumer secret.
 * initialize then appends the signature, sends everything to the init path on the given host, and
 * stores a returned fzudid when it differs from the one held. Signing is retried with growing
 * pauses. A non-OK HTTP status raises ServiceException, while problems reading the returned fzudid
 * are swallowed.
 */
package com.elravo.fzmobile.service;

import android.content.Context;
import android.util.DisplayMetrics;

import com.elravo.fzmobile.exceptions.FzException;
import com.elravo.fzmobile.exceptions.ServiceException;
import com.elravo.fzmobile.fzsecurity.SignedParam;
import com.elravo.fzmobile.fzsecurity.Signer;
import com.elravo.fzmobile.fzudid.FzudidStorage;
import com.elravo.fzmobile.http.HttpClient;
import com.elravo.fzmobile.http.HttpHeaders;
import com.elravo.fzmobile.http.HttpResponse;
import com.elravo.fzmobile.http.HttpStatus;
import com.elravo.fzmobile.http.NameValue;
import com.elravo.fzmobile.util.DeviceInfo;
import com.elravo.fzmobile.util.PrefsStore;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionInitializer {

    private static final String VALUE_ANDROID = "android";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_DEVICE_MODEL = "deviceModel";
    private static final String KEY_DENSITY = "density";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_OS = "os";
    private static final String KEY_SUPPORT_ID = "supportId";
    private static final String KEY_ADVERT_ID = "advertId";
    private static final String KEY_ANDROID_ID = "androidId";
    private static final String KEY_SIG = "sig";
    private static final String INIT_PATH = "/v2/init";
    private static final String KEY_FZUDID = "fzudid";

    private final Context context;
    private final GameValuesProvider gameValuesProvider;

    private static final String KEY_CONSUMER_KEY = "consumerKey";
    private static final String KEY_GAME_VERSION = "gameVersion";
    private static final String KEY_PLAYER_LEVEL = "playerLevel";

    /**
     * Both arguments are required. The provider is read again on every initialize call, so its
     * current values are the ones sent.
     */
    public SessionInitializer(Context context, GameValuesProvider values) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (values == null) {
            throw new NullPointerException("gameValuesProvider must not be null");
        }
        this.context = context;
        this.gameValuesProvider = values;
    }

    /**
     * Runs synchronously, so the caller waits through the signing retries and the network request;
     * an IOException from the request passes through unchanged.
     */
    public void initialize(URI host) throws ServiceException, IOException {
        if (host == null) {
            throw new NullPointerException("host must not be null");
        }
        List<NameValue> parameters = buildParams();
        int wfield = 0;
        String sig;
        // Each failed signing sleeps wfield × 200 ms: 200, 400, and so on. After the 11th failure
        // the sleep is 2200 ms and the limit check then throws, so without interrupts the waits
        // total 13.2 s. An interrupted sleep is swallowed and skips the check for that round.
        while (true) {
            sig = signParams(parameters);
            if (sig != null) {
                break;
            }
            wfield++;
            int millis = wfield * 200;
            try {
                Thread.sleep(millis);
                if (wfield > 10) {
                    throw new ServiceException("Signature con't be decrypted");
                }
            } catch (InterruptedException ignore) {
            }
        }
        // The signature is appended after signing, so it is not part of the signed input.
        parameters.add(new NameValue(KEY_SIG, sig));
        // INIT_PATH starts with a slash, so any path already on host is replaced rather than
        // extended.
        URI uri = host.resolve(INIT_PATH);
        HttpClient httpClient = HttpClient.getInstance();
        HttpResponse response = httpClient.request(uri.toString(), parameters, new HttpHeaders());
        // Only HttpStatus.OK counts as success; the error message reports the numeric code.
        if (response.status != HttpStatus.OK) {
            String msg = MessageFormat.format("Http error ({0}) occured while trying to login ", response.code);
            throw new ServiceException(msg);
        } else {
            // Errors while handling the fzudid are not propagated
            String resultString = response.body;
            // An empty body ends the call without touching the stored fzudid.
            if (!resultString.equals("")) {
                String fzudid = null;
                try {
                    JSONObject result = new JSONObject(resultString);
                    if (result.has(KEY_FZUDID)) {
                        fzudid = result.getString(KEY_FZUDID);
                        try {
                            String oldFzudid = FzudidStorage.getFzudid();
                            // Saves the ID only when it differs from the stored one, which
                            // includes the case where none is stored yet.
                            if (fzudid != null) {
                                if (!fzudid.equals(oldFzudid)) {
                                    FzudidStorage.saveFzudid(context, fzudid, host);
                                }
                            }
                        } catch (FzException e) {
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is printed and ignored, so initialize still returns
                    // normally after a successful status.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies each name and value into a SignedParam in list order and signs them with the consumer
     * secret. A null result or the literal string "null" comes back as null, which initialize
     * treats as a failed attempt.
     */
    private String signParams(List<NameValue> parameters) {
        String sig = null;
        Signer signer = new Signer();
        ArrayList<SignedParam> signedParams = new ArrayList<SignedParam>();
        for (NameValue st : parameters) {
            signedParams.add(new SignedParam(st.getName(), st.getValue()));
        }
        sig = signer.sign(signedParams, gameValuesProvider.getConsumerSecret());
        if ("null".equals(sig)) sig = null;
        return sig;
    }

    /**
     * Builds the fields in a fixed order: device model, language, locale, OS version and SDK
     * version; then one device identifier, the optional fzudid and support ID; and finally the OS
     * name, density, consumer key, game version and player level.
     */
    private List<NameValue> buildParams() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String density = String.valueOf(metrics.densityDpi);
        List<NameValue> result = new LinkedList<NameValue>();
        {
            String deviceModel = DeviceInfo.getDeviceModel();
            result.add(new NameValue(KEY_DEVICE_MODEL, deviceModel));

            String language = DeviceInfo.getLanguage();
            result.add(new NameValue(KEY_LANGUAGE, language));

            String locale = DeviceInfo.getLocale();
            result.add(new NameValue(KEY_LOCALE, locale));

            String osVersion = DeviceInfo.getOsVersion();
            result.add(new NameValue(KEY_OS_VERSION, osVersion));

            String sdkVersion = String.valueOf(21602);
            result.add(new NameValue(KEY_SDK_VERSION, sdkVersion));

            // The advertising ID is preferred. The Android ID is sent only when the advertising ID
            // is null and the Android ID is non-empty, so at most one of the two appears.
            String advertId = DeviceInfo.getAdvertisingId(context);
            if (advertId != null) {
                result.add(new NameValue(KEY_ADVERT_ID, advertId));
            } else {
                String androidId = DeviceInfo.getAndroidId(context);
                if (androidId != null && !androidId.equals("")) {
                    result.add(new NameValue(KEY_ANDROID_ID, androidId));
                }
            }
            // add FZudid if exists
            String fzudid = DeviceInfo.getFzudid();
            if (fzudid != null && !fzudid.equals("")) {
                result.add(new NameValue(KEY_FZUDID, fzudid));
            }
            // add SupportId
            String supportId = PrefsStore.getString(context, "inGamePlayerId", "");
            if (!supportId.equals("")) {
                result.add(new NameValue(KEY_SUPPORT_ID, supportId));
            }
            result.add(new NameValue(KEY_OS, VALUE_ANDROID));
            result.add(new NameValue(KEY_DENSITY, density));
            // Game values are added as they are, with no null or empty check, unlike the optional
            // identifiers above.
            result.add(new NameValue(KEY_CONSUMER_KEY, gameValuesProvider.getConsumerKey()));
            result.add(new NameValue(KEY_GAME_VERSION, gameValuesProvider.getGameVersion()));
            result.add(new NameValue(KEY_PLAYER_LEVEL, gameValuesProvider.getPlayerLevel()));
        }
        return result;
    }

}
