/*
 * Receives the HTTP result of a settings request and applies it through the controller's
 * GIServices. A success stores the JSON. For a full, non-incremental load it also triggers
 * reconfiguration and activates analytics providers ("a") and integrations ("i") before
 * controller.applySettings, then handles preroll, incentive, server data and notifications. An
 * error switches to FALLBACK_URL once and reloads. A settings_loaded event is recorded with result
 * 0 for success, 1 for an unparsable or failing response and 2 for a request error.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONArray;
import org.json.JSONObject;

// Handler of settings load/parsing:
class SettingsLoadCallback implements GIHTTPListener {
    final SettingsLoader controller;
    /**
     * Incremental loads store and apply the settings and pass server data, but skip
     * reconfiguration, provider activation, preroll, incentive and the services-wide update
     * notifications.
     */
    final boolean incremental;
    /**
     * May be null; it is notified only from OnSuccess, never from OnError.
     */
    final GISettingsListener settingsListener;
    /**
     * Used only as a field of the success event.
     */
    final boolean abTestEnabled;

  SettingsLoadCallback(SettingsLoader controller, boolean incremental, GISettingsListener settingsListener, boolean abTestEnabled) {
    this.controller = controller;
    this.incremental = incremental;
    this.settingsListener = settingsListener;
    this.abTestEnabled = abTestEnabled;
  }

  @Override
  public void OnError(String errorMessage) {
    GILogger.w("Failed to load settings: " + errorMessage);
    // Built before the server switch, so "server" records the URL that failed.
    AdsEvent event = new AdsEvent("settings_loaded")
        .With("result", 2)
        .With("fail_reason", errorMessage)
        .With("server", AdsSettings.BASE_URL);
    // Switching to fallback, one time
    if (AdsSettings.BASE_URL.equals(AdsSettings.FALLBACK_URL)) {
      controller.services.OnSettingsFailed(errorMessage);
      controller.reportInnerEvent(event);
    } else {
      // The retry is a full load with no listener, so this callback's settingsListener hears
      // nothing about the fallback attempt; if the fallback also fails, the branch above reports
      // the final failure.
      GILogger.e("Try switching to fallback server: " + AdsSettings.FALLBACK_URL);
      GIServices.SetServer(AdsSettings.FALLBACK_URL);
      // Let's retry to load settings:
      controller.loadSettings(false, null);
      controller.services.RecordInnerEvent(event);
    }
  }

  @Override
  public void OnSuccess(String result) {
    try {
      JSONObject jsettings = new JSONObject(result);
      // -1 marks a response without a version field; the value is only logged.
      int v = -1;
      if (jsettings.has("v"))
        v = jsettings.getInt("v");
      GILogger.d("Settings loaded, version: " + v + "(incremental: " + incremental+")");

      // Stored and persisted before anything else is processed, so if a later step throws, the
      // catch reports a failure even though the new settings stay saved.
      controller.services.GetSettings().OnSettingsUpdated(jsettings);
      if (!incremental)
        controller.services.OnReconfigured();

      if (!incremental) {
        // Processing analytics tags
        JSONArray ajson;
        if (jsettings.has("a")) {
          ajson = jsettings.getJSONArray("a");
          // Each entry needs a string "id"; a missing one throws and ends processing in the catch
          // block, leaving later entries unactivated.
          for (int i = 0; i < ajson.length(); ++i) {
            JSONObject jel = ajson.getJSONObject(i);
            final String providerId = jel.getString("id");
            controller.services.OnAnalyticsActive(providerId, jel);
          }
        }

        // Processing integrations
        JSONArray ijson;
        if (jsettings.has("i")) {
          ijson = jsettings.getJSONArray("i");
          for (int i = 0; i < ijson.length(); ++i) {
            JSONObject jel = ijson.getJSONObject(i);
            final String providerId = jel.getString("id");
            controller.services.OnIntegrationActive(providerId, jel);
          }
        }
      }
      controller.applySettings(jsettings);

      if (!incremental) {
        if (jsettings.has("preroll")) {
          controller.services.OnPrerollEnabled(jsettings.getString("preroll"));
        }

        JSONObject insentive;
        if (jsettings.has("insentive")) {
          insentive = jsettings.getJSONObject("insentive");
          controller.services.OnInsentive(insentive);
        }
      }
      // A missing countrycode or conversion is passed on as an empty string rather than skipped.
      String cv = "";
      if (jsettings.has("countrycode"))
        cv = jsettings.getString("countrycode");
      String cs = "";
      if (jsettings.has("conversion"))
        cs = jsettings.getString("conversion");
      controller.services.WithServerData(cv, cs);
      if (!incremental) controller.services.OnSettingsUpdated();

      if (settingsListener != null)
        settingsListener.OnSettingsUpdated();
      controller.services.RecordInnerEvent(new AdsEvent("settings_loaded")
          .With("result", 0)
          .With("ab_test_enabled", abTestEnabled)
          .With("ab_test_tags", controller.services.GetABTestTags())
      );
    } catch (Exception ex) {
      GILogger.e("Failed to load settings, unparsable result: " + result);
      GILogger.e(ex.getMessage());
      ex.printStackTrace();
      // Parse or processing failures do not try the fallback server; services hear of them only
      // for full loads, while the listener is told in either mode.
      if (!incremental)
        controller.services.OnSettingsFailed(ex.getMessage());
      if (settingsListener != null)
        settingsListener.OnSettingsFailed(ex.getMessage());
      controller.reportInnerEvent(new AdsEvent("settings_loaded").With("result", 1).With("fail_reason", ex.getMessage()));
    }
  }
}
