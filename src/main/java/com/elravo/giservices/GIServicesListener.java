package com.elravo.giservices;

import java.util.Map;

/**
 * Receives the attribution data GIServices gets from the traffic module. SetListener replays what
 * was already received.
 */
public interface GIServicesListener
{
  void OnCampaignLoaded(String campaign);

  void OnInstallConversionDataLoaded(Map<String, String> conversionData);

  void OnAppOpenAttribution(Map<String, String> attribution);
}
