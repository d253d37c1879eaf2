package com.elravo.giads.interstitial;

import com.elravo.giads.GIAds;

import java.util.LinkedList;
import java.util.List;

/**
 * The bidders of one interstitial or native auction. The id is the project id GIAds was inited
 * with.
 */
public class AdsSlotInterstitial {
    private GIAds ads;
    private String id;
    private List<InterstitialBidder> bidders;

    public AdsSlotInterstitial(GIAds ads, String id) {
        this.ads = ads;
        this.id = id;
        bidders = new LinkedList<>();
    }

    /**
     * Adds the bidder and binds it to this slot, where it finds its integration.
     */
    public void AddBidder(InterstitialBidder bidder) {
        bidders.add(bidder);
        bidder.bindToSlot(this);
    }

    public GIAds GetAds() {
        return ads;
    }

    public List<InterstitialBidder> GetBidders() {
        return bidders;
    }

    public String GetBiddersCSV() {
        String csv = "";
        for (InterstitialBidder bidder : bidders)
            csv += (csv.isEmpty() ? "" : ",") + bidder.getName();
        return csv;
    }

    public String GetID() {
        return id;
    }

    @Override
    public String toString() {
        return "AdsSlotInterstitial " + id + " [" + GetBiddersCSV() + "]";
    }
}
