/*
 * Requests in-house ad bids and keeps a per-day win counter in shared preferences. requestBid
 * first reloads the counter through loadWins, which resets it when the stored day differs from
 * today. It then either replays the static cached bid or builds a query URL with user attributes
 * and the win count, handing the reply to BidRequestListener. onWon bumps the counter and persists
 * it through saveWins.
 */
package com.elravo.giads.mediators.gi;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class InhouseBidder {


    InhouseAdsIntegration manager;
    private int wins;
    /**
     * Day of month (1 to 31) that the wins count belongs to, not a full date.
     */
    private int winsDay;

    public InhouseBidder(InhouseAdsIntegration integration) {
        manager = integration;
    }

    public synchronized void saveWins(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("gi_wins", wins);
            editor.putInt("gi_wins_day", winsDay);
            // commit writes synchronously; any failure, such as a null context, is only logged.
            editor.commit();
        } catch (Exception e) {
            GILogger.w("Failed to save wins: " + e.getMessage());
        }
    }

    public synchronized void loadWins(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(AdsSettings.SHARED_FILE, Context.MODE_PRIVATE);
            wins = sharedPref.getInt("gi_wins", 0);
            winsDay = sharedPref.getInt("gi_wins_day", 0);
            // Rollover check: stored day 14 with today 15 drops wins to 0 and adopts 15. Only the
            // day of month is compared, so the same day number in a later month keeps the old
            // count.
            if (winsDay != getDayOfMonth()) {
                wins = 0;
                winsDay = getDayOfMonth();
            }
        } catch (Exception e) {
            GILogger.w("Failed to load wins: " + e.getMessage());
        }
    }

    /**
     * The increment happens in memory first; if fetching the context fails, the error is logged
     * and the new count is just not saved.
     */
    public void onWon() {
        wins++;
        try {
            saveWins(manager.getAds().GetContext());
        } catch (Exception e) {
            GILogger.w("Failed OnWon: " + e.getMessage());
        }
    }

    public int getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when the installed state matches: 1 means installed (getPackageInfo succeeded), 0 means
     * absent (it threw); any other state value returns false.
     */
    public boolean checkPackageState(Context context, String packageName, int state) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            if (state == 1) {
                return true;
            }
        } catch (Exception e) {
            if (state == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Static bid cache shared by every instance and tied to a day of month; a cachedPrice of 0
     * means there is no usable cached bid.
     */
    static int cachedDay;
    static int cachedPrice;
    static String cachedTrackingId;
    static String cachedAdId;
    static String cachedPayload;

    class BidResponse {
        public String trackingUrl;
        public int price;
        public int width;
        public int height;
        public int duration;
        public String creativeUrl;
        public String clickUrl;
    }

    public void requestBid(final BidListener listener) {
        String country = manager.getAds().GetUser().GetUserCountry();
        loadWins(manager.getAds().GetContext());
        // The cache is used only with a nonzero price from today and with both the wins and
        // server-callback settings off.
        if (cachedPrice != 0 && getDayOfMonth() == cachedDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK) {
            GILogger.d("GIBidder: not using wins, can use cached");
            listener.onBidReceived(cachedPrice, cachedTrackingId, cachedAdId, cachedPayload);
            return;
        }
        // payer is 1 or 0, channel is organic or paid, and wins is the count just loaded, already
        // reset if the day changed.
        String url = AdsSettings.GI_BID_URL + "app=" + manager.getPlacement() + "&user_id=" + manager.getAds().GetUser().GetUserID() +
                "&dev_id=" + manager.getAds().GetUser().GetDeviceID() + "&payer=" + (manager.getAds().GetUser().GetUserIap() ? 1 : 0) +
                "&channel=" + (manager.getAds().GetUser().GetUserOrganic() ? "organic" : "paid") + "&day=" + manager.getAds().GetUser().GetDaysSinceInstall()
                + "&v=" + manager.getAds().GetServices().GetSDKVersion()
                + "&country=" + country + "&wins=" + wins;
        GILogger.d("Inhouse bidder cache url: " + url);
        final GIHTTPHelper request = new GIHTTPHelper(url);
        request.MakeRequest(true, new BidRequestListener(this, listener));
    }


}
