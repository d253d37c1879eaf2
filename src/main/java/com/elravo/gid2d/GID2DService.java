package com.elravo.gid2d;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges GIServices to ElteNix through a stats sender. Most GIService callbacks do nothing here;
 * only Init and OnUserUpdated have effects.
 */
public class GID2DService implements GIService {
	protected GIServices services;
	protected ElteNixStatsSender d2dSender;
	
	public GID2DService(GIServices sv) {

    	GILogger.d("Created GID2DService");
		services = sv;
	}
	
    public GIServices GetServices() {
    	
    	return services;
    }

    @Override
    public void IncomingEvent(AdsEvent event) {

    }

    @Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Must run before OnUserUpdated. Until then d2dSender is null, and OnUserUpdated would throw a
	 * NullPointerException.
	 */
	public void Init(String apiKey, String secretKey) {

		GILogger.d("Initing D2D service: " + apiKey);
		
	    d2dSender = new ElteNixStatsSender(this, apiKey, secretKey);
	    // The sender is registered with the stats object only after its constructor has
	    // initialised the ElteNix SDK.
	    services.GetStats().WithEarlySender(d2dSender);
	}

    @Override
    public void OnPause(Activity act) {

    }

	@Override
	public void OnResume(Activity act) {

		
	}

	@Override
	public void OnInsentive(JSONObject prefs) {

	}

	@Override
	public void OnPrerollEnabled(String placement) {

	}

	@Override
	public void SetAFID(String afid) {

	}

	@Override
	public void SetUserID(String userID) {

	}

	@Override
	public void SetUserIap(boolean hasIap) {

	}

	@Override
	public void SetUserOrganic(boolean isOrganic) {

	}

	@Override
	public void SetDaysSinceInstall(int days) {

	}

	@Override
	public void SetUserCountry(String country) {

	}

	@Override
	public void OnNewSession() {

	}

	@Override
	public void OnConversionLoaded(Map<String, String> map) {

	}

	@Override
	public void OnConversionFailed(String error) {

	}

	@Override
	public void OnEventSent(String network, AdsEvent event) {

	}

	@Override
	public void OnUserUpdated() {

		// Called whenever a User property changes. It re-sends the user ID and level to ElteNix.
		d2dSender.refreshUserData();
	}

    @Override
    public void OnSettingsUpdated() {
        
    }

    @Override
    public void OnSettingsFailed(String error) {
        
    }

    @Override
    public void OnIntegrationActive(String displayName, JSONObject params) {
        
    }

	@Override
	public void OnInternetAvailable() {

	}
	
	@Override
	public void OnIncomingBonus(String conversionKey, String xtra) {

	}

	@Override
	public void LoadingEnabled(boolean needToBroadcast) {

	}
}
