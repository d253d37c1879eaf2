/*
 * Wraps one Audience Network AdView as a banner displayer. The calls are expected in this order:
 * LoadBanner creates the view and starts loading, with BannerAdListener reporting the outcome;
 * ShowBanner adds the view to a layout; SetBannerVisibility toggles it; HideBanner detaches and
 * destroys it. The ad size is fixed at construction. LoadBanner sets adView and gameSlot, so any
 * call that comes before it reaches its catch block and only logs.
 */
package com.elravo.giads.mediators.facebook.banner;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elravo.giads.GIAds;
import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

public class FacebookBannerDisplayer implements AdsBannerDisplayer {
    GIAds ads;
    FacebookBannerBidder bidder;
    private AdView adView = null;
    private AdsBannerDisplayListener displayListener;
    private String gameSlot;
    private Activity activity;
    private String placementId;
    private AdSize adSize;

    public FacebookBannerDisplayer(GIAds giads, FacebookBannerBidder fbBidder, Activity activity, String placementId) {
        this.bidder = fbBidder;
        ads = giads;
        this.activity = activity;
        this.placementId = placementId;
        // The size is resolved once, so a later change to the configured banner size does not
        // affect this displayer.
        this.adSize = toAdSize(this.ads.GetBannerSize());
    }

    @Override
    public int GetHeight(Activity activity) {
        // Converts the dp height to pixels with the activity's density. For example, 50 dp at
        // density 2.0 gives 100 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), activity.getResources().getDisplayMetrics());
    }

    @Override
    public int GetVisibility() {
        // Until LoadBanner has created a view, this reports VISIBLE.
        return adView != null ? adView.getVisibility() : View.VISIBLE;
    }

    @Override
    public int GetWidth(Activity activity) {
        float px = adSize.getWidth();
        Resources r = activity.getResources();
        // A non-positive width is returned as 0 and is not converted.
        if (px <= 0) {
            return 0;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
    }

    @Override
    public void HideBanner() {
        GILogger.d("FBBanner: HideBanner: started");
        try
        {
            // With no view, or a view that has no parent, this throws and the catch only logs. The
            // listener is still cleared and the finish stat is still sent.
            ViewGroup layout = (ViewGroup) adView.getParent();
            layout.removeView(adView);
            // The whole container is set to GONE, not just the ad view.
            layout.setVisibility(View.GONE);
            adView.destroy();
        }
        catch (Exception e)
        {
            GILogger.e("FBBanner: HideBanner: failed with: " + e.getMessage());
        }
        displayListener = null;
        ads.GetStats().OnVideoFinished(gameSlot, "", bidder.getName(), true, false, "", "", "", "");
        GILogger.d("FBBanner: HideBanner: finished");
    }

    @Override
    public void LoadBanner(String slot, AdsBannerRequestListener listener) {
        GILogger.d("FBBanner: LoadBanner: started");
        try
        {
            adView = new AdView(activity, placementId, adSize);
            // The slot is kept for the start and finish stats sent by ShowBanner and HideBanner.
            gameSlot = slot;
            BannerAdListener listener2 = new BannerAdListener(this, slot, listener, this);
            AdView.AdViewLoadConfig config = adView.buildLoadAdConfig()
                    .withAdListener(listener2)
                    .build();
            adView.loadAd(config);
            // The request stat is sent only when every step above succeeds. Otherwise the catch
            // reports the failure to the listener.
            ads.GetStats().OnRequestVideo(slot, bidder.getName(), AdsRequestPersonalizedEnum.UNKNOWN);
        }
        catch (Exception e)
        {
            GILogger.e("FBBanner: LoadBanner: failed with: " + e.getMessage());
            // Resetting the view makes GetVisibility fall back to VISIBLE. Later show or
            // visibility calls then fail inside their catch blocks.
            adView = null;
            listener.OnRequestFailed("FBBanner cannot start loading: " + e.getMessage());
        }
        GILogger.d("FBBanner: LoadBanner: finished, adview: " + (adView != null ? adView.getPlacementId() : "null"));
    }

    @Override
    public void SetBannerVisibility(int visibility) {
        GILogger.d("FBBanner: SetBannerVisibility: " + visibility);
        try
        {
            adView.setVisibility(visibility);
        }
        catch (Exception e)
        {
            GILogger.e("FBBanner: SetBannerVisibility: failed with: " + e.getMessage());
        }
    }

    @Override
    public void ShowBanner(ViewGroup layout, AdsBannerDisplayListener listener) {
        GILogger.d("FBBanner: ShowBanner: started");
        try
        {
            // The listener is stored before addView so that the catch block can report a failure
            // to it.
            this.displayListener = listener;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT lets the AdView take the size it chose from adSize.
            layout.addView(adView, params);
            ads.GetStats().OnVideoStarted(gameSlot, bidder.getName(), "", "", "", "");
            displayListener.OnBannerStarted();
        }
        catch (Exception e)
        {
            GILogger.e("FBBanner: ShowBanner: failed with: " + e.getMessage());
            displayListener.OnBannerFailed("FBBanner: cannot start showing: " + e.getMessage());
            // After a failure the listener is dropped, so no later callback reaches it.
            displayListener = null;
        }
        GILogger.d("FBBanner: ShowBanner: finished");
    }

    public AdSize toAdSize(String adSize) {
        // Maps configured names to heights: small and smart-small give 50 dp, big and smart-big
        // give 90, rectangle gives 250, and any other name falls back to 50. The argument must not
        // be null.
        if (adSize.equals("BANNER_SMALL") || adSize.equals("BANNER_SMART_SMALL")) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (adSize.equals("BANNER_BIG") || adSize.equals("BANNER_SMART_BIG")) {
            return AdSize.BANNER_HEIGHT_90;
        } else if (adSize.equals("BANNER_RECTANGLE")) {
            return AdSize.RECTANGLE_HEIGHT_250;
        } else {
            return AdSize.BANNER_HEIGHT_50;
        }
    }
}
