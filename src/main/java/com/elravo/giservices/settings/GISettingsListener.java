package com.elravo.giservices.settings;

/**
 * Told when a settings load from the server has been applied or has failed.
 */
public interface GISettingsListener {
  void OnSettingsUpdated();

  void OnSettingsFailed(String error);
}
