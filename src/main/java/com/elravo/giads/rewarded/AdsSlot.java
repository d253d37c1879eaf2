package com.elravo.giads.rewarded;

import com.elravo.giads.GIAds;

import java.util.LinkedList;
import java.util.List;

/**
 * The bidders of one rewarded auction. The id is the project id GIAds was inited with.
 */
public class AdsSlot {
    private GIAds ads;
    private String id;
    private List<Bidder> bidders;

    public AdsSlot(GIAds ads, String id) {
        this.ads = ads;
        this.id = id;
        bidders = new LinkedList<>();
    }

    /**
     * Adds the bidder and binds it to this slot, where it finds its integration.
     */
    public void AddBidder(Bidder bidder) {
        bidders.add(bidder);
        bidder.setSlot(this);
    }

    public GIAds GetAds() {
        return ads;
    }

    public List<Bidder> GetBidders() {
        return bidders;
    }

    public String GetBiddersCSV() {
        String csv = "";
        for (Bidder bidder : bidders)
            csv += (csv.isEmpty() ? "" : ",") + bidder.getBidderName();
        return csv;
    }

    public String GetID() {
        return id;
    }

    @Override
    public String toString() {
        return "AdsSlot " + id + " [" + GetBiddersCSV() + "]";
    }
}
