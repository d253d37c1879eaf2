/*
 * Keeps the remote configuration as one JSON object, persisted through the services object's
 * encoded-file storage under SETTINGS_CACHE. The constructor restores the last saved copy,
 * OnSettingsUpdated replaces and re-saves it, and the typed getters read from whichever copy is
 * current, falling back to a default or null. The offline flag starts true and only
 * OnSettingsUpdated clears it, so a restored cache alone still reports offline.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GISettings {
  public static String PUBLIC_KEY = "";

  public static boolean mDebugLogging = false;
  public static boolean mDebugMirrorEvents = false;
  public static String SETTINGS_CACHE = "gi.setts";
  public static String TRAF_FILENAME = "gi.traf";
  public static boolean TEST_VIDEOS = false;
  public static String TEST_VIDEOS_URL = "";

  public static int REMOTE_CONFIG_CACHE = 60;

  /**
   * Null until a cache file loads or settings arrive; every getter checks for null, so a missing
   * cache yields defaults or null instead of exceptions.
   */
  private JSONObject cachedSettings;
  private boolean offline;
  private GIServices services;

  public GISettings(GIServices services) {
    this.services = services;
    this.offline = true;
    this.cachedSettings = null;

    loadCachedSettings();
  }

  /**
   * Any failure, whether the file is absent or holds invalid JSON, is caught and logged, leaving
   * cachedSettings null.
   */
  private void loadCachedSettings() {
    try {
      String data = services.LoadEncodedFile(SETTINGS_CACHE);
      cachedSettings = new JSONObject(data);
      GILogger.d("Loaded cached settings: " + data);
    } catch (Exception e) {
      GILogger.d("Failed to load cached settings: " + e.getMessage());
    }
  }

  /**
   * Requires cachedSettings to be non-null, because toString is called on it.
   */
  private void saveCachedSettings() {
    services.SaveEncodedFile(SETTINGS_CACHE, cachedSettings.toString());
    GILogger.d("Saved cached settings: " + cachedSettings.toString());
  }

  // Setting getters
  public int GetSettingInt(String name, int defaultValue) {
    // Returns the default both when the key is absent and when its value cannot be read as an int;
    // only the second case is logged.
    if (cachedSettings != null && cachedSettings.has(name)) {
      try {
        return cachedSettings.getInt(name);
      } catch (Exception e) {
        GILogger.e("GetSettingInt: trying to get existing '" +name+ "' with exception: " + e.getMessage());
      }
    }
    return defaultValue;
  }
  /**
   * Unlike the scalar getters there is no default: null means the key is absent or unusable. As a
   * fallback, a value stored as a string of JSON text, for example "{\"a\":1}", is parsed into an
   * object.
   */
  public JSONObject GetSettingJSON(String name) {
    if (cachedSettings != null && cachedSettings.has(name)) {
      try {
        return cachedSettings.getJSONObject(name);
      } catch (JSONException e) {
        GILogger.w("GetSettingJSON: trying to get an existing setting '" +name+ "' " +
                "with exception: " + e.getMessage());
        // Try as string, if object
        try {
          String objectStr = cachedSettings.getString(name);
          return new JSONObject(objectStr);
        } catch (JSONException e2) {
          GILogger.w("GetSettingJSON: trying to get '" +name+ "', cannot process as string: " +
                  e2.getMessage());
        }
      } catch (Exception e) {
        GILogger.e("GetSettingJSON: trying to get '" +name+ "' with exception: " + e.getMessage());
      }
      // Reached only after both readings failed; logs the raw value to show what could not be
      // handled.
      try {
        GILogger.e("GetSettingJSON: trying to get '" +name+ "' and cannot handle an existing " +
                "value: '" + cachedSettings.get(name));
      } catch (JSONException e2) {
        GILogger.e("GetSettingJSON: trying to print error for handling '" +name+ "' but failed " +
                "with an exception: '" + e2.getMessage());
      }
    }
    return null;
  }

  /**
   * Same string fallback as GetSettingJSON, but for arrays, so a stored string such as "[1,2]"
   * still yields a two-element array.
   */
  public JSONArray GetSettingJSONArray(String name) {
    if (cachedSettings != null && cachedSettings.has(name)) {
      try {
        return cachedSettings.getJSONArray(name);
      } catch (Exception e) {
        GILogger.w("GetSettingJSONArray: trying to get an existing setting '" + name + "' " +
                "with an exception: " + e.getMessage());
        // Try as string, if array
        try {
          String arrayStr = cachedSettings.getString(name);
          return new JSONArray(arrayStr);
        } catch (JSONException e2) {
          GILogger.w("GetSettingJSONArray: trying to get an existing setting '" +name+ "', " +
                  "cannot process it as a string: " + e2.getMessage());
        }
        try {
          GILogger.e("GetSettingJSONArray: trying to get an existing setting '" +name+ "' and " +
                  "cannot handle an existing value: '" + cachedSettings.get(name));
        } catch (JSONException e2) {
          GILogger.e("GetSettingJSONArray: trying to print error for handling '" +name+ "' but " +
                  "failed with an exception: '" + e2.getMessage());
        }
      }
    }
    return null;
  }

  public long GetSettingLong(String name, long defaultValue) {
    if (cachedSettings != null && cachedSettings.has(name)) {
      try {
        return cachedSettings.getLong(name);
      } catch (Exception e) {
        GILogger.e("GetSettingLong: trying to get existing '" + name + "' with exception: " + e.getMessage());
      }
    }
    return defaultValue;
  }
  public String GetSettingString(String name, String defaultValue) {
    if (cachedSettings != null && cachedSettings.has(name)) {
      try {
        return cachedSettings.getString(name);
      } catch (Exception e) {
        GILogger.e("GetSettingString: trying to get existing '" + name + "' with exception: " + e.getMessage());
      }
    }

    return defaultValue;
  }

  public boolean IsOffline() {
    return offline;
  }

  /**
   * Stores setts by reference rather than copying it, marks the object online, and persists it so
   * the next constructor run restores this version.
   */
  public void OnSettingsUpdated(JSONObject setts) {
    cachedSettings = setts;
    offline = false;

    saveCachedSettings();
  }

  /**
   * Returns the live object rather than a copy, so callers that modify it change what the getters
   * return; null when nothing has loaded.
   */
  public JSONObject GetSettingJSON() {
    JSONObject result = null;

    try {
      result = cachedSettings;
    } catch (Exception ex) {
    }
    return result;
  }
}
