/*
 * Takes part in rewarded-video auctions for the Facebook audience network. setSlot binds the
 * registered FbMediator for the slot, and startBidding runs a FacebookBidRequest on a GIAsync
 * task. buildBidRequest assembles a JSON body from device, app and advertising-ID details plus the
 * integration's bidder token. After the auction, onWon requests winUrl, and setStatus requests
 * lossUrl with a numeric loss code substituted in. Neither URL is assigned in this class, so while
 * lossUrl is still null, setStatus only records the reason in lossPending and pendingLossReason.
 */
package com.elravo.giads.mediators.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.rewarded.auction.BidEntry;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBidder implements Bidder{

    private String placementId;
    /**
     * Set by setStatus when it is called before lossUrl is known, so the loss is kept rather than
     * sent.
     */
    boolean lossPending;
    /**
     * Saved together with lossPending, and meaningful only while lossPending is true.
     */
    BidStatus pendingLossReason;

    /**
     * winUrl and lossUrl both start null and are package-visible; no method in this class assigns
     * them.
     */
    String winUrl;
    String lossUrl;

    /**
     * Null until setSlot finds an FbMediator. buildBidRequest and createDisplayer
     * dereference it.
     */
    FbMediator integration;

    public FacebookBidder(String inPlacementId){
        placementId = inPlacementId;
        lossPending = false;
    }

    // Builds the bid request body as JSON; returns an empty string on failure.
    final String buildBidRequest(Context inContext, String tagId, String pid, int timeout){
        try {
            // Any exception in this block lands in the catch and yields the empty string. Examples
            // are a null integration before setSlot bound one, a failed package lookup, or a
            // failed advertising-ID lookup.
            PackageInfo info = integration.getActivity().getPackageManager().getPackageInfo(inContext.getPackageName(), 0);
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAdress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAdress.isLoopbackAddress()) {
                        String ipcheck = inetAdress.getHostAddress();
                        String ip = TextUtils.split(ipcheck,"%")[0];
                    }
                }
            }
            // carrier stays null without a telephony service; org.json removes a key put with a
            // null value, so the carrier field is then left out.
            String carrierName = null;
            TelephonyManager telephonyManager = (TelephonyManager)inContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager!=null)
                carrierName = telephonyManager.getNetworkOperatorName();

            // getAdvertisingIdInfo throws if it is called on the main thread, so this method needs
            // a background caller.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(inContext);

            // The body uses the OpenRTB request layout: one imp with a video object sized to the
            // screen, plus app, device, user and regs objects. at is 1, which means a first-price
            // auction, and tmax is the caller's timeout.
            JSONObject bid = new JSONObject();
            // ifa is empty and dnt is 1 when no advertising-ID info is available or the user
            // limits ad tracking; dnt is 0 only when info is present and tracking is allowed. The
            // publisher id pid also appears again as ext.platformid.
            bid.put("id",AdsSettings.BIDDER_REQ_ID)
                .put("imp",new JSONArray().put(new JSONObject().put("id",AdsSettings.BIDDER_SLOT_ID)
                    .put("tagid",tagId)
                    .put("video",new JSONObject()
                            .put("h", inContext.getResources().getDisplayMetrics().heightPixels)
                            .put("w", inContext.getResources().getDisplayMetrics().widthPixels)
                            .put("linearity",2))))
                    .put("app",new JSONObject().put("bundle",info.packageName)
                            .put("ver",info.versionName)
                            .put("publisher",new JSONObject()
                             .put("id",pid))
                    )
                    .put("device",new JSONObject()
                            .put("ua",System.getProperty("http.agent"))
                            .put("make",Build.MANUFACTURER)
                            .put("model",Build.MODEL)
                            .put("os","Android")
                            .put("osv",Build.VERSION.RELEASE)
                            .put("h", inContext.getResources().getDisplayMetrics().heightPixels)
                            .put("w", inContext.getResources().getDisplayMetrics().widthPixels)
                            .put("carrier",carrierName)
                            .put("ifa",adInfo==null?"":adInfo.getId())
                            .put("dnt",adInfo!=null && !adInfo.isLimitAdTrackingEnabled()?0:1)
                    )
                    .put("user",new JSONObject().put("buyeruid",integration.getBidderToken()))
                    .put("regs",new JSONObject().put("coppa",0))
                    .put("at",1)
                    .put("test", AdsSettings.IS_TEST)
                    .put("tmax",timeout)
                    .put("ext",new JSONObject().put("platformid",pid))
                    ;

            // On success the serialized JSON is returned; the empty string below signals failure
            // to the caller.
            return bid.toString();
        }
        catch (Exception ex){
            GILogger.e("Failed to prepare bid: "+ex.getMessage());
        }
        return "";
    }

    /**
     * Maps an auction outcome to the code inserted into the loss URL: an invalid bid gives 3,
     * being outbid gives 102, a timeout gives 2, and any other status gives 9. A null reason
     * throws from the switch.
     */
    public int lossCode(BidStatus reason){
        switch (reason){
            case INVALID_BID:   return 3;
            case NOT_HIGHEST_BID: return 102;
            case BID_TIMEOUT: return 2;
            default: return 9;
        }
    }

    @Override
    public String getBidderId() {
        return "";
    }
    @Override
    public String getBidderName() {
        return "FB";
    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry inRequest) {
        // inRequest.data is cast to String and becomes the displayer's placement; the integration
        // passed in is whatever setSlot bound, possibly null.
        return new FbRewardedDisplayer(integration,inRequest.slot,this,(String)inRequest.data);
    }

    @Override
    public void onWon() {
        GILogger.d("FB notifying of win");
        // The GET result is handed to a FacebookWinNotifier built around this bidder.
        new GIHTTPHelper(winUrl).MakeRequest(false,new FacebookWinNotifier(this));
    }

    @Override
    public void setSlot(AdsSlot inSlot) {
        // Keeps the last FbMediator in the list. If none matches, a binding left by an earlier
        // call stays in place.
        for(AdsSessionListener i : inSlot.GetAds().GetIntegrations()){
            if(i instanceof FbMediator)
                integration = (FbMediator)i;
        }
        if(integration==null) {
            GILogger.w("Can't bind fb bidder to slot - no integration registered");
        }
        else
        {
            GILogger.d("FBBidder binded to slot");
        }
    }

    @Override
    public void setStatus(BidStatus inReason) {
        GILogger.d("FB notifying of lost");
        // With no loss URL yet, the reason is only remembered and nothing is sent.
        if(lossUrl==null) {
            lossPending = true;
            pendingLossReason = inReason;
        }
        else
        {
            int code = lossCode(inReason);
            // The ${AUCTION_LOSS} macro is replaced inside the stored URL itself. For example,
            // NOT_HIGHEST_BID turns "...loss=${AUCTION_LOSS}" into "...loss=102", and a second
            // call finds no macro and resends that same URL.
            lossUrl = lossUrl.replace("${AUCTION_LOSS}",Integer.toString(code));
            new GIHTTPHelper(lossUrl).MakeRequest(false,new FacebookLossNotifier(this));
        }
    }

    @Override
    public void startBidding(Auction inContext) {
        // Returns at once; FacebookBidRequest runs on a GIAsync task and receives this bidder in
        // two roles.
        new GIAsync(new FacebookBidRequest(this,inContext,this));
    }

    @Override
    public String toString(){
        return getBidderName();
    }
}
