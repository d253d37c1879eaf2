package com.elravo.giservices;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.stats.AdsEvent;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module that GIServices creates by reflection (GIAds, GITraf, GID2DService). Besides these
 * callbacks, an implementation needs a public constructor taking GIServices and exactly one public
 * Init method.
 */
public interface GIService
{
  void IncomingEvent(AdsEvent event);

  void LoadingEnabled(boolean enabled);

  void OnActivityResult(int requestCode, int resultCode, Intent data);

  void OnConversionFailed(String error);

  void OnConversionLoaded(Map<String, String> result);

  void OnEventSent(String type, AdsEvent event);

  void OnIncomingBonus(String type, String bdata);

  void OnInsentive(JSONObject result);

  void OnIntegrationActive(String integrationName, JSONObject active);

  void OnInternetAvailable();

  void OnNewSession();

  void OnPause(Activity activity);

  void OnPrerollEnabled(String result);

  void OnResume(Activity activity);

  void OnSettingsFailed(String error);

  void OnSettingsUpdated();

  void OnUserUpdated();

  void SetAFID(String afid);

  void SetDaysSinceInstall(int days);

  void SetUserCountry(String country);

  void SetUserIap(boolean iap);

  void SetUserID(String userID);

  void SetUserOrganic(boolean organic);
}
