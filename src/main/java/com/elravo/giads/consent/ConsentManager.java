package com.elravo.giads.consent;

/**
 * Consent manager of GIAds; none is available yet (GIAds.GetConsentManager returns null).
 */
public class ConsentManager {
}
