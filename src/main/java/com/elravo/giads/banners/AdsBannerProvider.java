package com.elravo.giads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.giads.GIAds;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the banner networks the integrations registered and picks the one AdsSettings.
 * BANNER_PROVIDER names. Banners are shown in one container over the activity's content.
 */
public class AdsBannerProvider {
    private GIAds ads;
    private List<AdsBannerBidder> bidders;
    private AdsBannerBidder chosen;
    private FrameLayout container;

    public AdsBannerProvider(GIAds ads) {
        this.ads = ads;
        bidders = new LinkedList<>();
    }

    public synchronized void addBidder(AdsBannerBidder bidder) {
        GILogger.d("Banner provider added: " + bidder.getName());
        bidders.add(bidder);
    }

    /**
     * Creates a displayer of the configured provider, or returns null when none of the added
     * bidders has its name.
     */
    public synchronized AdsBannerDisplayer createDisplayer(Activity activity) {
        chosen = null;
        for (AdsBannerBidder bidder : bidders) {
            if (bidder.getName().equals(AdsSettings.BANNER_PROVIDER)) {
                chosen = bidder;
                break;
            }
        }
        return chosen == null ? null : chosen.createDisplayer(activity);
    }

    public GIAds getAds() {
        return ads;
    }

    /**
     * The banner container, added over the activity's content on first use, placed at the given
     * gravity and made visible again (hiding a banner hides its parent).
     */
    public ViewGroup getContainer(Activity activity, AdsBannerEnum gravity) {
        if (container == null) {
            container = new FrameLayout(activity);
            activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | (gravity == AdsBannerEnum.TOP ? Gravity.TOP : Gravity.BOTTOM);
        container.setLayoutParams(params);
        container.setVisibility(View.VISIBLE);
        return container;
    }

    public synchronized boolean hasProviders() {
        return !bidders.isEmpty();
    }

    public synchronized boolean isProviderChosen() {
        return chosen != null;
    }
}
