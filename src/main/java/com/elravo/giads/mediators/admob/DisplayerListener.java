/*
 * Adapts the Admob mediation's rewarded ad to the AdsDisplayer interface: readiness questions go
 * to mediation.isRewardedReady, the placement is the mediation's rewarded unit id, and ShowVideo
 * records the win on the bidder before asking the mediation to display, passing itself as the
 * displayer.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.utils.GILogger;

public class DisplayerListener implements AdsDisplayer {
	private AdmobMediation mediation;
	private AdsSlot slot;
	private AdmobRewardedBidder bidder;
	private GIAds ads;
	private AdsDisplayListener displayListener;
	
	public DisplayerListener(AdmobMediation mediation, AdsSlot slot, Bidder bidder) {
		this.mediation = mediation;
		this.slot = slot;
		// The cast throws ClassCastException for any Bidder that is not an AdmobRewardedBidder.
		this.bidder = (AdmobRewardedBidder)bidder;
	}	
	
	@Override
	public String GetAdID() {
		return "";
	}

	@Override
	public String GetFID() {
		return "";
	}
	
	@Override
	public Bidder GetBidder() {
		return this.bidder;
	}
	
	@Override
	public String GetPlacement() {
		return this.mediation.getRewardedUnitId();
	}
	
	@Override
	public AdsSlot GetSlot() {
		return this.slot;
	}
		
	@Override
	public boolean IsOutofTime() {
		return false;
	}

	@Override
	public boolean IsVideoPrepared() {
		return this.mediation.isRewardedReady();
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void RequestVideo(Context context, RequestCallback callback) {
		// Loads nothing; it only reports whether the mediation already has a rewarded ad ready.
		if (this.mediation.isRewardedReady()) {
			callback.onRequestCompleted();
		} else {
			callback.OnRequestFailed("Video is not prepared for displayer");
		}
	}
	
	@Override
	public void ShowVideo(GIAds giads, Activity activity, AdsDisplayListener listener) {
		// Listener and ads are stored for the mediation's display flow; on an exception the
		// listener gets OnVideoFailed and GIAds is told the displayer finished with both flags
		// false.
		try {
			bidder.recordWin(activity);
			
			this.displayListener = listener;
			this.ads = giads;
			this.mediation.requestDisplay(activity, this.displayListener, this);
			
		} catch (Exception error) {
			GILogger.d("Failed to show vungle: " + error.getMessage());
			this.displayListener.OnVideoFailed(error.getMessage());
			this.ads.DisplayerFinished(this, false, false);
		}
	}
}
