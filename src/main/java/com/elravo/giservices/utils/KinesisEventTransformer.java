/*
 * Turns stored mobile-analytics events into nested JSON records with application, client, device,
 * locale and session sections. The constructor fixes everything that stays the same for the
 * transformer's life: the pool and identity IDs, the default locale, the SDK name and a time shift
 * built from the server clock and AdsSettings.AWS_SERVER_TIME_UTC_ZONE. transform parses each
 * stored event through the supplied JSONEventAdapter, applies that shift to its timestamps and
 * copies its attributes and metrics across. A null event, unparseable JSON or an error while
 * building the record is logged and yields null.
 */
package com.elravo.giservices.utils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.AnalyticsContext;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.JSONBuilder;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.ClientContext;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.InternalEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.adapter.JSONEventAdapter;
import com.amazonaws.util.StringUtils;
import com.amazonaws.util.VersionInfoUtils;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisEventTransformer {
    private final AnalyticsContext analyticsContext;
    private final String appId;
    private final String country;
    /**
     * Milliseconds added to the event, session start and session stop timestamps of every record.
     */
    private final long timestampOffset;
    private final String language;
    private final String sdkName;
    private final String cognitoPoolId;
    private final String cognitoIdentityId;
    /**
     * Public and non-final and computed once in the constructor, so each record carries this same
     * arrival time unless a caller reassigns it.
     */
    public long arrivalTimestampMs;

    public KinesisEventTransformer(final String appId, final String cognitoPoolId, final AnalyticsContext analyticsContext) {
        this.appId = appId;
        this.cognitoPoolId = cognitoPoolId;
        this.analyticsContext = analyticsContext;

        // The identity ID stays an empty string when no manager is found for appId or its k field
        // is null.
        final MobileAnalyticsManager mgr = MobileAnalyticsManager.a(appId);
        CognitoCachingCredentialsProvider cred = null;
        String identityId = "";
        if(mgr != null && (cred = mgr.k) != null) identityId = cred.getIdentityId();
        cognitoIdentityId = identityId;

        // Shift timestamps into the AWS server's time zone
        long b = -(AdsSettings.AWS_SERVER_TIME_UTC_ZONE * 60L * 60L);
        // b is minus the configured zone times 3600 seconds, so a zone of 3 gives -10800. stm is
        // server time in seconds, or the local clock when GIServices has no instance.
        long stm = (GIServices.GetInstance() != null) ? GIServices.GetInstance().GetServerTime() : (System.currentTimeMillis() / 1000L);
        long ctm = (System.currentTimeMillis() / 1000L);
        // Shifted server time in ms: stm = 1,000,000 with b = -10800 gives 989,200,000.
        this.arrivalTimestampMs = (stm + b) * 1000L;
        // b plus GetServerTimeDiff(), in ms: b = -10800 with a difference of 60 gives -10,740,000.
        // In the fallback branch stm came from the local clock just before, so ctm - stm is zero
        // or one second.
        this.timestampOffset = ((GIServices.GetInstance() != null) ? (b + GIServices.GetInstance().GetServerTimeDiff()) : (b + (ctm - stm))) * 1000L;
        Locale defaultLocale = Locale.getDefault();
        this.country = defaultLocale.getCountry();
        this.language = defaultLocale.getLanguage();
        this.sdkName = "aws-sdk-" + StringUtils.lowerCase(VersionInfoUtils.getPlatform());
    }

    /**
     * Builds a new JSONObject on each call from the parsed event and the constructor's fixed
     * fields. The stored event is only read.
     */
    public JSONObject transform(final JSONObject storedEvent, JSONEventAdapter adapter) {
        if (storedEvent == null) {
            GILogger.w("GIKinesisEventAdapter: The Event provided was null");
            return null;
        }

        final InternalEvent internalEvent;
        try {
            // A JSONException while rebuilding the event ends the transform with null.
            internalEvent = adapter.a(storedEvent);
        } catch (final JSONException ex) {
            GILogger.w("GIKinesisEventAdapter: Stored event was invalid JSON: " + ex);
            return null;
        }

        final ClientContext clientContext = internalEvent.a(analyticsContext.d());
        final JSONObject json = new JSONObject();

        try {
            // Each key is added once to a fresh object, so accumulate acts as a plain put
            // throughout.
            json.accumulate("event_type", internalEvent.getEventType());
            // Event time gets the same offset as the session times below, which keeps them on one
            // clock.
            json.accumulate("event_timestamp", internalEvent.g() + timestampOffset);
            json.accumulate("arrival_timestamp", arrivalTimestampMs);
            json.accumulate("event_version", "4.0");

            final JSONObject application = new JSONObject();
            application.accumulate("app_id", appId);
            application.accumulate("package_name", clientContext.a());
            application.accumulate("version_name", clientContext.d());
            application.accumulate("version_code", clientContext.c());
            application.accumulate("title", clientContext.b());
            application.accumulate("cognito_identity_pool_id", cognitoPoolId);

            final JSONObject sdk = new JSONObject();
            sdk.accumulate("name", sdkName);
            sdk.accumulate("version", internalEvent.c());
            application.accumulate("sdk", sdk);
            json.accumulate("application", application);

            final JSONObject client = new JSONObject();
            client.accumulate("client_id", internalEvent.a().b());
            client.accumulate("cognito_id", cognitoIdentityId);
            json.accumulate("client", client);

            final JSONObject device = new JSONObject();
            device.accumulate("model", clientContext.g());
            device.accumulate("make", clientContext.f());

            final JSONObject platform = new JSONObject();
            platform.accumulate("name", clientContext.h());
            platform.accumulate("version", clientContext.i());
            device.accumulate("platform", platform);

            final JSONObject locale = new JSONObject();
            locale.accumulate("code", clientContext.e());
            locale.accumulate("language", this.language);
            locale.accumulate("country", this.country);
            device.accumulate("locale", locale);

            json.accumulate("device", device);

            final JSONObject session = new JSONObject();
            session.accumulate("session_id", internalEvent.d());
            session.accumulate("start_timestamp", internalEvent.e() + timestampOffset);

            final Long stopTime = internalEvent.f();
            // Zero marks a session with no stop time. The key is then left out instead of holding
            // only the offset.
            if (stopTime != 0) {
                session.accumulate("stop_timestamp", stopTime + timestampOffset);
            }

            json.accumulate("session", session);
            JSONObject attributes = storedEvent.optJSONObject("attributes");
            // Missing or non-object attributes become an empty object. Metrics are not defaulted
            // this way: optJSONObject gives null when the key is absent.
            if(attributes == null) attributes = new JSONObject();
            json.accumulate("attributes", attributes);
            json.accumulate("metrics", storedEvent.optJSONObject("metrics"));

            return json;
        } catch (final Exception e) {
            GILogger.e("GIKinesisEventAdapter: exception during transformation: " + e);
            return null;
        }
    }

    @Override
    public String toString() {
        return new JSONBuilder(this).toString();
    }
}
