/*
 * Interstitial bidder backed by a native ad of the registered AdmobMediation. requestBid hands a
 * NativeLoadWaiter to GIAsync, which later answers the auction. bindToSlot must run first to find
 * the mediation that the waiter and createDisplayer both use.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

public class NativeBidder implements InterstitialBidder {	
	public AdmobMediation mediation;
	
	public NativeBidder() {
	}
	
	/** Called when auction check must be performed */
	@Override
	public void requestBid(Auction auction) {
		new GIAsync(new NativeLoadWaiter(this, auction));
	}
	
	/** Mark as bidder for slot */
	@Override
	public void bindToSlot(AdsSlotInterstitial slot) {
		// If several AdmobMediation integrations are registered, the last one in the list is kept.
		for (AdsSessionListener integration : slot.GetAds().GetIntegrations()) {
			if (integration instanceof AdmobMediation) {
				mediation = (AdmobMediation)integration;
			}
		}
		
		if (mediation == null) {
			GILogger.w("Can't bind admob bidder to slot - no integration registered");
		} else {
			GILogger.d("AdmobBidderNative binded to slot");
		}		
	}
	
	@Override
	public AdsDisplayerInterstitial createDisplayer(AuctionBid bid) {
		return new AdmobNativeInterstitial(mediation, bid.slot, this);
	}

	@Override
	public String getName() {
		// This name appears in the auction's debug popup and in Stats reports.
		return "ADMOB-N";
	}

	@Override
	public void onAuctionStart() {
		
	}

	@Override
	public void onBidFailed(BidFailReason reason) {
		
	}
}
