/*
 * Wraps an AdMob AdView so it can serve as an AdsBannerDisplayer. The constructor maps the
 * configured banner size name to an AdSize. LoadBanner builds a fresh AdView and starts a request,
 * ShowBanner attaches that view to a parent the caller supplies, and HideBanner detaches and
 * destroys it. ShowBanner, SetBannerVisibility and HideBanner all work on the adView that
 * LoadBanner created, so LoadBanner has to run first. Load results come back through an
 * AdmobBannerListener, and LoadBanner, ShowBanner and HideBanner each record a stats event under
 * the stored placement and the bidder's name.
 */
package com.elravo.giads.mediators.admob.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elravo.giads.GIAds;
import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner implements AdsBannerDisplayer {

    /**
     * Replaced on each LoadBanner call; null before the first load and after a load that threw.
     * HideBanner destroys it but leaves the reference in place.
     */
    private AdView adView = null;
    /**
     * Fixed at construction; GetWidth and GetHeight convert it to pixels for whichever activity
     * they are given.
     */
    private AdSize adSize;

    /**
     * Placement from the latest LoadBanner call, reused for the stats events in ShowBanner and
     * HideBanner.
     */
    private String placement;
    private Activity activity;
    private String adUnitId;

    /**
     * Display listener set by ShowBanner and cleared by HideBanner or by a failed show;
     * AdmobBannerListener reads it directly when the ad closes.
     */
    AdsBannerDisplayListener listener;
    /**
     * giAds and bidder are package-visible, and AdmobBannerListener reads them to report stats
     * with the bidder's name.
     */
    GIAds giAds;
    AdmobBannerMediator bidder;

    public AdmobBanner(GIAds giAds, AdmobBannerMediator bidder, Activity activity, String adUnitId){
        this.bidder = bidder;
        this.giAds = giAds;
        this.activity = activity;
        this.adUnitId = adUnitId;
        // Unknown size names fall back to AdSize.BANNER in toAdSize, so adSize is set for any
        // non-null name.
        adSize = toAdSize(giAds.GetBannerSize());
        GILogger.d("Converted: "+giAds.GetBannerSize()+" to "+adSize+" (width = "+adSize.getWidth()+", height = "+adSize.getHeight()+")");
    }
    /**
     * Turns an AdMob request error code into readable log text; any code other than the four
     * listed gives "unknown". AdmobBannerListener.onAdFailedToLoad uses it only for logging.
     */
    String errorMessage(int error) {
        String errorString = "unknown";
        switch (error) {
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorString = "ERROR_CODE_INVALID_REQUEST (The ad request was invalid; for instance, the ad unit ID was incorrect)";
                break;
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorString = "ERROR_CODE_INTERNAL_ERROR (Something happened internally; for instance, an invalid response was received from the ad server)";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorString = "ERROR_CODE_NETWORK_ERROR (The ad request was unsuccessful due to network connectivity)";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorString = "ERROR_CODE_NO_FILL (The ad request was successful, but no ad was returned due to lack of ad inventory)";
                break;
        }
        return errorString;
    }
    @Override
    public int GetHeight(Activity inActivity){
        // The pixel value depends on the activity's display density, so the same adSize yields
        // different numbers on different screens.
        return adSize.getHeightInPixels(inActivity);
    }

    @Override
    public int GetVisibility(){
        // Before the first load there is no view, and VISIBLE is reported as the default.
        if(adView!=null)
            return adView.getVisibility();
        return View.VISIBLE;
    }

    @Override
    public int GetWidth(Activity inActivity){
        return adSize.getWidthInPixels(inActivity);
    }

    @Override
    public void HideBanner() {
        GILogger.d("AdmobBanner: HideBanner: started");
        // If adView is null or was never attached, a step here throws, and the later steps in the
        // block are skipped; the listener reset and the stats report below still run.
        try {
            ViewParent parent = adView.getParent();
            ((ViewGroup)parent).removeView(adView);
            ((ViewGroup) parent).setVisibility(View.GONE);
            adView.destroy();

        }catch (Exception ex){
            GILogger.e("AdmobBanner: HideBanner: failed with: "+ex.getMessage());
        }
        // With the listener cleared, a later onAdClosed logs an error instead of calling
        // OnBannerFinished.
        listener = null;
        // The finish is recorded for the placement even when the view removal above failed.
        giAds.GetStats().OnVideoFinished(placement,"",bidder.getName(),true,false,"","","","");
        GILogger.d("AdmobBanner: HideBanner: finished");
    }

    @Override
    public void LoadBanner(String inPlacement,AdsBannerRequestListener listener){
        GILogger.d("AdmobBanner: LoadBanner: started");
        try {
            // A view from an earlier load is logged and destroyed before being replaced.
            if(adView!=null) {
                GILogger.e("AdmobBanner: previously created view wasn't used (forgot to show/hide?)");
                adView.destroy();
            }
            // A new view is built for every load, always with the size chosen at construction.
            adView = new AdView(activity);
            adView.setAdSize(adSize);

            // When TEST_ADMOB_BANNER is set, a fixed test unit ID replaces the one given to the
            // constructor.
            if(AdsSettings.TEST_ADMOB_BANNER)
            {
                GILogger.w("AdmobBanner: loading banner with test unit ID, don't forget to turn off in release");
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            }
            else
                adView.setAdUnitId(adUnitId);
            // placement is stored before the request, so the stats from ShowBanner and HideBanner
            // use the same value.
            placement = inPlacement;
            // The banner is passed twice: once as the AdmobBanner whose fields the listener reads,
            // and once as the displayer handed to OnRequestCompleted.
            adView.setAdListener(new AdmobBannerListener(this,inPlacement,listener,this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The request is counted only after loadAd returned without throwing.
            giAds.GetStats().OnRequestVideo(placement,bidder.getName(), AdsRequestPersonalizedEnum.UNKNOWN);
        }
        catch (Exception ex){
            GILogger.e("AdmobBanner: LoadBanner: failed with: "+ex.getMessage());
            // With the view nulled, GetVisibility reports VISIBLE and ShowBanner fails until the
            // next successful load.
            adView = null;
            // Here listener is the request-listener parameter, which shadows the display-listener
            // field of the same name.
            listener.OnRequestFailed("AdmobBanner: cannot start loading: "+ex.getMessage());
        }
        GILogger.d("AdmobBanner: LoadBanner: finished, adview: "+(adView!=null?adView.getAdUnitId():"null"));
    }

    @Override
    public void SetBannerVisibility(int visibility){
        GILogger.d("AdmobBanner: SetBannerVisibility: "+visibility);
        try {
            // Throws, and the exception is caught and logged, if no load has created a view yet.
            adView.setVisibility(visibility);
        }
        catch (Exception ex){
            GILogger.e("AdmobBanner: SetBannerVisibility: failed with: "+ex.getMessage());
        }
    }
    @Override
    public void ShowBanner(ViewGroup inParent,AdsBannerDisplayListener listener) {
        GILogger.d("AdmobBanner: ShowBanner: started");
        try {
            // The listener is stored before addView so that the catch block can report a failure
            // through it.
            this.listener = listener;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // addView throws if adView is null or already has a parent, for example when
            // ShowBanner runs twice without HideBanner in between.
            inParent.addView(adView, lp);
            giAds.GetStats().OnVideoStarted(placement, bidder.getName(),"","","","");
            this.listener.OnBannerStarted();
        }
        catch (Exception ex){
            GILogger.e("AdmobBanner: ShowBanner: failed with: "+ex.getMessage());
            this.listener.OnBannerFailed("AdmobBanner: cannot start showing: "+ex.getMessage());
            this.listener = null;
        }
        GILogger.d("AdmobBanner: ShowBanner: finished");
    }
    /**
     * Maps GIAds banner size names to AdMob sizes. Both smart names share SMART_BANNER, any other
     * name falls back to BANNER, and a null name throws on equals.
     */
    public AdSize toAdSize(String adSize){
        if (adSize.equals("BANNER_SMALL"))
            return AdSize.BANNER;
        if (adSize.equals("BANNER_BIG"))
            return AdSize.LARGE_BANNER;
        if (adSize.equals("BANNER_RECTANGLE"))
            return AdSize.MEDIUM_RECTANGLE;
        if (adSize.equals("BANNER_SMART_BIG") || adSize.equals("BANNER_SMART_SMALL"))
            return AdSize.SMART_BANNER;
        return AdSize.BANNER;
    }
}
