package com.elravo.giservices.abtest;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.utils.GILogger;

/**
 * A/B test state sent with each settings request. Testing is off until SetABTestEnabled(true);
 * settings loading is always allowed, since nothing in the app holds it back.
 */
public class GIABTestManager {
    private GIServices services;
    private boolean enabled = false;
    private String params = "{}";
    private String tags = "";

    public GIABTestManager(GIServices services) {
        this.services = services;
    }

    public boolean GetABTestEnabled() {
        return enabled;
    }

    public void SetABTestEnabled(boolean value) {
        GILogger.d("GIABTestManager: SetABTestEnabled: " + enabled + " -> " + value);
        enabled = value;
    }

    /**
     * JSON object text; the settings loader adds the tags to it.
     */
    public String GetABTestParams() {
        return params;
    }

    public String GetABTestTags() {
        return tags;
    }

    public boolean GetABTestAllowSettingsLoading() {
        return true;
    }

    public void OnSettingsUpdated() {
        GILogger.d("GIABTestManager: OnSettingsUpdated (enabled: " + enabled + ", project: " + services.GetProjectID() + ")");
    }
}
