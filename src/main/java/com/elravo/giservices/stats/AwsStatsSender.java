/*
 * Reports SDK analytics events to Amazon Mobile Analytics through one shared
 * MobileAnalyticsManager. The constructor builds the manager from the app and Cognito pool IDs,
 * also stores those IDs in AdsSettings, replays any AFID and user-ID already known, and registers
 * for advertising-ID updates. OnInit must run once services are inited: it loads the privacy
 * switches and caches the IP, advertising and device IDs that SendEvent later appends to generic
 * AdsEvents. Each callback obtains an AnalyticsEvent named after the action from the manager, adds
 * string and numeric fields, and hands it back to the manager. The manager calls sit inside try
 * blocks that only log, so a failed manager setup loses events but does not crash the app.
 */
package com.elravo.giservices.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.AmazonMonetizationEventBuilder;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GIAdvertisingIDProvider;
import com.elravo.giservices.utils.GIAdvertisingIDProviderListener;
import com.elravo.giservices.utils.GILogger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself with the advertising-ID provider, so OnInfoReceived can overwrite the values
 * that OnInit cached.
 */
class AwsStatsSender extends StatsSender implements GIAdvertisingIDProviderListener {
    /**
     * Stays null if construction threw. Event methods then throw inside their try blocks and only
     * log, while OnPause and OnResume check for null first.
     */
    private MobileAnalyticsManager analyticsManager;

    /**
     * Set only in OnInit. SendEvent adds dsa_ip only when this flag is set and the event also asks
     * for network info.
     */
    private boolean networkInfoAllowed = false;
    private String ipAddress = "";

    /**
     * These four fields are filled from the provider in OnInit and replaced whenever
     * OnInfoReceived fires. The ID is sent only when allowed and when the provider reported a
     * positive result.
     */
    private boolean advertisingIdAllowed = false;
    private boolean advertisingIdResult = false;
    private boolean limitAdTracking = false;
    private String advertisingId = "";

    /**
     * deviceId keeps "" if ANDROID_ID is null or the lookup throws.
     */
    private boolean deviceIdAllowed = false;
    private String  deviceId = "";

    private Context context = null;

    /**
     * Starts from the persisted setting in the constructor and is reconciled with the server
     * setting in OnInit. It switches SendEvent to dsa_/dsm_ naming for "c" events.
     */
    private boolean specialPrefixesAllowed = false;

    public AwsStatsSender(GIServices services, Context context, String appID, String cognitoPoolID) {
        super(Stats.SENDER_AWS);

        // The AFID and user-ID events below go through SendEvent, which uses analyticsManager and
        // the fields above. The manager must therefore be created before those two calls.
        CreateFilter(services, "aws_filter");

        this.context = context;
        AdsSettings.AWS_APP_ID = appID;
        AdsSettings.AWS_COGNITO_POOL_ID = cognitoPoolID;

        // Reads the value OnInit persisted on an earlier run, so the prefix choice holds before
        // OnInit runs again. It defaults to false on the first launch.
        specialPrefixesAllowed = mServices.GetSettingBoolean("aws_allow_special_prefixes", false);

        // A throw here is only logged. Construction continues with analyticsManager left null.
        try {
            analyticsManager = MobileAnalyticsManager.a(context, appID, cognitoPoolID);
            GILogger.d("AWS inited");
        }
        catch (Exception e)
        {
            GILogger.e("Failed to init AWS stats: " + e.getMessage());
        }
        String afid = services.GetUser().GetAFID();
        String userID = services.GetUser().GetUserID();
        // The AFID event is sent before the user-ID event. Each event is sent only when its value
        // is non-empty, so neither is sent for a fresh user.
        if (afid != null && !afid.isEmpty()) {
            OnAFIDSet(userID, afid);
        }
        if (userID != null && !userID.isEmpty()) {
            OnUserIDSet(userID, afid);
        }

        // Registration comes last, so an advertising-ID update cannot reach this object before its
        // fields and manager are set.
        mServices.GetAdvertisingIDProvider().ListenerAdd(this);
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order, or "" if none is found or enumeration throws.
     */
    private String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // "fe80::1%wlan0" becomes "FE80::1". An address with no zone part
                                // is only upper-cased.
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            GILogger.e("GetIPAddress: exception: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns "unknown" if the lookup throws, or the literal text "null" if the platform reports
     * no installer, so the init event always gets a non-null string.
     */
    private String getInstallerPackageName()
    {
        String installer = "unknown";
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installer == null) installer = "null";
        }
        catch (Exception e)
        {
            GILogger.e("GetInstaller: exception: " + e.getMessage());
        }
        GILogger.d("GetInstaller: " + installer);
        return installer;
    }

    /**
     * Hashes each signing certificate with SHA and Base64-encodes the digest. Several certificates
     * are joined with ";", and "" is returned if the lookup throws before any are added.
     */
    private String getSignature()
    {
        StringBuilder result = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName() , PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                if (result.length() != 0) {
                    result.append(";");
                }
                result.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e)
        {
            GILogger.e("GetSignature: exception: " + e.getMessage());
        }
        GILogger.d("GetSignature: " + result.toString());
        return result.toString();
    }

    @Override
    public void SendEvent(String userID, AdsEvent event) {
        try{
            // The event name joins prefix and name with an underscore. For example, prefix "a" and
            // name "afid_set" give "a_afid_set".
            AnalyticsEvent awsEvent = analyticsManager.a().b(event.mPrefix+"_"+event.mEventName);

            // Special naming applies only to events with prefix "c" and only while the setting is
            // on. Every other event keeps its own prefix on each field.
            boolean useSpecialPrefixes =
                specialPrefixesAllowed &&
                (event.mPrefix.equals("c"));

            GILogger.d("AWS: custom event: "+event.mPrefix+"_"+event.mEventName);

            awsEvent.a("user_id", userID);

            for (AdsEvent.Attribute attr : event.mAttributes) {
                // With special prefixes on, attribute "score" becomes "dsa_score" while
                // "dsa_score" stays unchanged. With them off, prefix "a" turns "afid" into
                // "a_afid". The user_id field above is never prefixed.
                String attrPrefix = useSpecialPrefixes ? attr.mName.startsWith("dsa") ? "" : "dsa_" : event.mPrefix+"_";
                awsEvent.a(attrPrefix+attr.mName, attr.mValue);
                GILogger.d("AWS: attribute added: "+attrPrefix+attr.mName + "=" + attr.mValue);
            }

            for (AdsEvent.Metric metric : event.mMetrics) {
                // Metrics follow the same rule with "dsm". For example, "time" becomes "dsm_time"
                // under special prefixes, or "c_time" when they are off.
                String metricPrefix = useSpecialPrefixes ? metric.mName.startsWith("dsm") ? "" : "dsm_" : event.mPrefix+"_";
                awsEvent.b(metricPrefix+metric.mName, metric.mValue);
                GILogger.d("AWS: metric added: "+metricPrefix+metric.mName + "=" + metric.mValue);
            }

            if (event.mAddNetworkInfo && networkInfoAllowed) {
                awsEvent.a("dsa_ip", ipAddress);
                GILogger.d("AWS: attribute added: dsa_ip = "+ipAddress);
            }

            // advertisingIdResult must be true as well, so an ID from a failed provider lookup is
            // never attached. The LAT flag is sent as the number 1.0 or 0.0.
            if (event.mAddAdvertisingIDInfo && advertisingIdAllowed && advertisingIdResult) {
                awsEvent.a("dsa_advert_id", advertisingId);
                GILogger.d("AWS: attribute added: dsa_advert_id = "+advertisingId);
                double LAT = limitAdTracking ? 1.0 : 0.0;
                awsEvent.b("dsa_limit_ad_tracking", LAT);
                GILogger.d("AWS: attribute added: dsa_limit_ad_tracking = "+LAT);
            }
            if (event.mAddDeviceIDInfo && deviceIdAllowed) {
                awsEvent.a("dsa_device_id", deviceId);
                GILogger.d("AWS: attribute added: dsa_device_id = "+deviceId);
            }
            analyticsManager.a().a(awsEvent);
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnUserIDSet(String userID, String afid) {
        try {
            GILogger.d("AWS OnUserIDSet: userID - " + userID + ", AFID - " + afid);
            // An empty user ID is logged but the event is still sent.
            if (userID == null || userID.isEmpty()) {
                GILogger.e("Empty or null UserID during AWS OnUserIDSet");
            }
            AdsEvent event = new AdsEvent("user_id_set").With("user_id", userID).With("afid", afid);
            // Prefix "a" keeps these events outside the "c" special-prefix rule, so their fields
            // become a_user_id and a_afid.
            SendEvent(userID, event.SetPrefix("a"));
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS OnUserIDSet: " + e.getMessage());
        }
    }

    @Override
    public void OnAFIDSet(String userID, String afid) {
        try {
            GILogger.d("AWS OnAFIDSet: userID - " + userID + ", AFID - " + afid);
            // An empty AFID is logged but the event is still sent.
            if (afid == null || afid.isEmpty()) {
                GILogger.e("Empty or null AFID during AWS OnAFIDSet");
            }
            AdsEvent event = new AdsEvent("afid_set").With("user_id", userID).With("afid", afid);
            SendEvent(userID, event.SetPrefix("a"));
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS OnAFIDSet: " + e.getMessage());
        }
    }

    @Override
    public void OnInit(String userID, String afid, int connection, String promoID) {
        // When services are not inited, the cached privacy fields keep their previous values. The
        // "init" event below is still sent.
        if (mServices.IsInited()) {
            GISettings settings = mServices.GetSettings();

            // A value of 0 disables a switch and any other value enables it. A missing setting
            // defaults to enabled.
            networkInfoAllowed = settings.GetSettingInt("aws_allow_network_info", 1) != 0;
            if (networkInfoAllowed) {
                // Only an IPv4 address is cached. It is read once here and not refreshed later.
                ipAddress = getIpAddress(true);
            }
            advertisingIdAllowed = mServices.GetSettings().GetSettingInt("aws_allow_advertising_id_info", 1) != 0;
            if (advertisingIdAllowed) {
                final GIAdvertisingIDProvider provider = mServices.GetAdvertisingIDProvider();
                if (provider != null) {
                    // This is a snapshot of the provider state at init time. Later changes arrive
                    // through OnInfoReceived.
                    advertisingIdResult = provider.GetResult();
                    limitAdTracking = provider.GetLAT();
                    advertisingId = provider.GetAdvertisingID();
                }
            }
            deviceIdAllowed = mServices.GetSettings().GetSettingInt("aws_allow_device_id_info", 1) != 0;
            if (deviceIdAllowed) {
                try {
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (deviceId != null) {
                        this.deviceId = deviceId;
                    }
                } catch (Exception e) {
                    Log.e("GIAds", "AWSStatsSender: something wrong when loading device (android) ID: " + e.getMessage());
                }
            }

            // The flag is written back only when it changes, so the constructor's next read sees
            // the latest server choice.
            boolean newSpecialPrefixesAllowed = mServices.GetSettings().GetSettingInt("aws_allow_special_prefixes", 1) != 0;
            if (newSpecialPrefixesAllowed != specialPrefixesAllowed) {
                specialPrefixesAllowed = newSpecialPrefixesAllowed;
                mServices.SetSetting("aws_allow_special_prefixes", specialPrefixesAllowed);
            }
        } else {
            GILogger.e("AWS OnInit: called with services being non inited, cannot settle up properly");
        }
        try {
            AnalyticsEvent event = analyticsManager.a().b("init");

            // The promoID argument is recorded under sdk_version. The connection value is added
            // with the numeric b(...) call, unlike the string fields.
            event.a("user_id", userID).a("afid", afid).a("sdk_version", promoID).a("signature", getSignature()).a("installer", getInstallerPackageName()).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS init - "+promoID + " - " + afid);
            if (userID == null || userID.isEmpty()) {
                GILogger.e("Empty or null UserID during AWS initialization (and sending basic 'init' event)");
            }
            // Flushing right after the init event is queued avoids waiting for a pause.
            Flush();
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnPause(int timeElapsedSinceResume) {
        if (analyticsManager != null) {
            try {
                // After its own manager call, this repeats the call that Flush makes, so queued
                // events go out on pause.
                analyticsManager.b().b();
                analyticsManager.a().i();

                GILogger.d("AWS: pause, submit");
            } catch (Exception e) {
                GILogger.e("Failed to pause AWS stats: " + e.getMessage());
            }
        }
    }

    @Override
    public void Flush() {

        try {
            GILogger.d("Flushing AWS events");
            // Failures here are only logged and carry no exception message.
            analyticsManager.a().i();
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS flush");
        }
    }

    @Override
    public void OnInitAds(int connection, String keyHash) {
        try {
            // The init_ads event is flushed at once, like the init event.
            AnalyticsEvent event = analyticsManager.a().b("init_ads");

            event.a("key_hash", keyHash).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS init ads - key hash: "+keyHash);
            Flush();
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnRequestVideo(String userID, int connection, String slot, String network, AdsRequestPersonalizedEnum isPersonalized) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("video.request");

            // Personalization is sent as the enum constant name. A null enum throws inside the
            // try, so the event is dropped.
            event.a("user_id", userID).a("slot_id", slot).a("bidder", network).b("connection", connection).a("personalized", "" + isPersonalized.name());
            analyticsManager.a().a(event);

            GILogger.d("AWS: video.request");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnInsentiveShown(String userID, int connection, String adID, String fID) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("insentive.shown");

            event.a("user_id", userID).a("adid", adID).a("fid", fID).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: insentive.shown");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnSlotOnScreen(String userID, int connection, String gameSlot, String slotID, String network, boolean isShowing, boolean isReady, boolean isUserSeeingVideo) {
        try {
            // Status values: 5 if not ready; 1 if ready but not showing; 2 if showing without the
            // user seeing the video; 3 if showing and seen. For example, isReady=true,
            // isShowing=true and isUserSeeingVideo=false give 2.
            int selectedStatus = 0;
            if (!isReady) {
                selectedStatus = 5;
            } else if (isShowing) {
                if (!isUserSeeingVideo) {
                    selectedStatus = 2;
                } else {
                    if (isUserSeeingVideo) {
                        selectedStatus = 3;
                    }
                }
            } else {
                selectedStatus = 1;
            }

            AnalyticsEvent event = analyticsManager.a().b("slot.onscreen");

            event.a("user_id", userID).a("gameslot", gameSlot).a("slot_id", slotID).a("bidder", network).b("connection", connection).b("status", selectedStatus);
            analyticsManager.a().a(event);

            GILogger.d("AWS: slot.onscreen");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnPrerollPlayed(String userID, int connection, String preroll) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("preroll");

            event.a("user_id", userID).a("preroll", preroll).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: preroll");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnRequestVideoCompleted(String userID, int connection, String slotID, String network, String afid, String impressionID, AdsRequestPersonalizedEnum isPersonalized) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("video.completed");

            event.a("user_id", userID).a("slot_id", slotID).a("bidder", network).a("adid", afid).a("fid", impressionID).b("connection", connection).a("personalized", "" + isPersonalized.name());
            analyticsManager.a().a(event);

            GILogger.d("AWS: video.completed");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnItemUsed(String userID, int connection, String gameSlot) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("item.used");

            event.a("user_id", userID).a("gameslot", gameSlot).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: item.used");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnRequestVideoFailed(String userID, int connection, String slotID, String network, String reason, String afid, String impressionID, AdsRequestPersonalizedEnum isPersonalized) {
        try {
            // A null reason throws on length() inside the try, so the event is dropped and only
            // logged.
            String reason_limited = reason;
            // A reason of 199 characters or more is cut to its first 197. For example, 250
            // characters become 197, while a 198-character reason is kept whole.
            if (reason_limited.length() >= 199) {
                reason_limited = reason_limited.substring(0, 197);
            }

            AnalyticsEvent event = analyticsManager.a().b("video.failed");

            event.a("user_id", userID)
                 .a("slot_id", slotID)
                 .a("reason", reason_limited)
                 .a("bidder", network)
                 .a("adid", afid)
                 .a("fid", impressionID).b("connection", connection)
                                        .a("personalized", "" + isPersonalized.name());
            analyticsManager.a().a(event);

            GILogger.d("AWS: video.failed");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnLogGIResult(int connection, int result, int organic, int days, int cents, int won, int lost) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("gi.result");
            // All seven values are sent as numeric fields through b(...). No user ID is attached
            // to this event.
            event.b("result", result).b("organic", organic).b("days", days).b("cents", cents).b("won", won).b("lost", lost).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: gi.result");
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnAuctionCompleted(String userID, int connection, String slotID, String network, String slotType, String winner, float timeTook) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("auction.finish");
            // The network argument is recorded as a_type and slotType as bidders. The timeout and
            // fail events below use the same mapping.
            event.
                a("user_id", userID)
                .a("slot_id", slotID)
                .a("a_type", network)
                .a("bidders", slotType)
                .a("winner", winner)
                .b("connection", connection)
                .b("timetook", timeTook);
            analyticsManager.a().a(event);

            GILogger.d("AWS: auction.finish");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnAuctionStarted(String userID, int connection, String slotID, String network, String slotType) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("auction.start");
            event.
                a("user_id", userID)
                .a("slot_id", slotID)
                .a("a_type", network)
                .a("bidders", slotType)
                .b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: auction.start");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnAuctionTimedout(String userID, int connection, String slotID, String network, String slotType) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("auction.timeout");
            event.
                    a("user_id", userID)
                    .a("slot_id", slotID)
                    .a("a_type", network)
                    .a("bidders", slotType)
                    .b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: auction.timeout");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnBidderFailed(String userID, int connection, String slotID, String network, String slotType) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("bidder.failed");
            // Here the network goes under bidder and the slotType argument under reason.
            event.
                    a("user_id", userID)
                    .a("slot_id", slotID)
                    .a("bidder", network)
                    .a("reason", slotType)
                    .b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: bidder.failed");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnAuctionFailed(String userID, int connection, String slotID, String network, String slotType) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("auction.fail");
            event.
                    a("user_id", userID)
                    .a("slot_id", slotID)
                    .a("a_type", network)
                    .a("bidders", slotType)
                    .b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: auction.fail");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnResume(int timeElapsedSinceResume) {
        if (analyticsManager != null) {
            try {
                // This mirrors OnPause with the other manager call, then makes the same call that
                // Flush makes.
                analyticsManager.b().a();
                analyticsManager.a().i();

                GILogger.d("AWS: resume");
            } catch (Exception e) {
                GILogger.e("Failed to resume AWS stats: " + e.getMessage());
            }
        }
    }

    @Override
    public void OnPurchase(String remoteName, String hostName, String purchaseType, String localizedPrice, String currencyCode, String productID, int purchaseCount, boolean test, String transactionIdentifier) {
        try {
            // The price string is the currency code followed by the localized price. For example,
            // "USD" and "0.99" give "USD0.99", and the quantity comes from purchaseCount.
            AnalyticsEvent event = AmazonMonetizationEventBuilder.a(analyticsManager.a()).e(productID).d(currencyCode+localizedPrice).b(purchaseCount).a();
            GILogger.d("AWS: purchase event: sku: " + productID+", formatted item price: "+currencyCode+localizedPrice+", quantity: "+(double)purchaseCount);
            analyticsManager.a().a(event);
        }
        catch (Exception e)
        {
            GILogger.e("Failed AWS purchase event: "+ e.getMessage());
        }
    }

    @Override
    public void OnVideoStarted(String userID, int connection, String gameSlot, String slotID, String network, String afid, String impressionID, String place) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("video.started");
            event.
                   a("user_id", userID).a("slot_id", slotID).a("gameslot", gameSlot).a("bidder", network).a("adid", afid).a("fid", impressionID).a("place", place).b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: video.started");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: " + e.getMessage());
        }
    }

    @Override
    public void OnVideoFinished(String userID, int connection, String gameSlot, String slotID, String network, boolean wasSuccessful, boolean wasClicked, String afid, String impressionID, String impressionID2, String reason) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("video.finish");
            // The reason argument is stored under the network key, and the impressionID2 argument
            // under impid. Both booleans become 1.0 or 0.0.
            event.
                    a("user_id", userID).a("slot_id", slotID).a("bidder", network).a("gameslot", gameSlot).a("adid", afid).a("fid", impressionID).a("impid", impressionID2).a("network", reason)
                    .b("success", wasSuccessful ? 1.0 : 0.0).b("clicked", wasClicked ? 1.0 : 0.0)
                    .b("connection", connection);
            analyticsManager.a().a(event);

            GILogger.d("AWS: video.finish");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: "+e.getMessage());
        }
    }

    @Override
    public void OnImpressionConfirm(String userID, int connection, String c, String subc, String value, String impid, int success) {
        try {
            AnalyticsEvent event = analyticsManager.a().b("confirm");
            // The c argument is stored as impression_id, and subc, value and impid as c0, c1 and
            // c2.
            event.
                    a("user_id", userID).a("impression_id", c).a("c0", subc).a("c1", value).a("c2", impid)
                    .b("connection", connection).b("success", success);
            analyticsManager.a().a(event);

            GILogger.d("AWS: item.used");
        }
        catch (Exception e) {
            GILogger.e("Failed AWS event: "+e.getMessage());
        }
    }

    @Override
    public void OnInfoReceived(boolean advertisingIdResult, boolean limitAdTracking, String advertisingId) {
        // Called by the provider after registration. The values are stored as given and are used
        // by the next SendEvent that asks for advertising info.
        this.advertisingIdResult = advertisingIdResult;
        this.limitAdTracking = limitAdTracking;
        this.advertisingId = advertisingId;
    }
}
