/*
 * Relays AppsFlyer attribution callbacks to GIServices, reached through the owning sender's traf
 * field. Conversion data is logged, flattened to strings and passed to WithConversion, and a
 * conversion failure goes to WithConversionFailed. App-open attribution is logged and forwarded
 * unchanged, while an attribution failure is only logged.
 */
package com.elravo.gitraf.facebook;

import com.elravo.giservices.utils.GILogger;

import java.util.HashMap;
import java.util.Map;

class AppsFlyerConversionAdapter implements com.appsflyer.AppsFlyerConversionListener {
    final AppsFlyerStatsSender sender;

    AppsFlyerConversionAdapter(AppsFlyerStatsSender stats_sender) {
        sender = stats_sender;
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        GILogger.d("----------------------------------------------------------------");
        GILogger.d("AF conversion: onConversionDataSuccess");
        Map<String, String> result = new HashMap<String, String>();
        for (String attrName : conversionData.keySet()) {
            Object obj = conversionData.get(attrName);
            GILogger.d(attrName + " = " + obj);
            // Null values become empty strings and others use toString, so a Boolean true becomes
            // "true". The map handed on holds only strings.
            result.put(attrName, obj == null ? "" : obj.toString());
        }
        GILogger.d("----------------------------------------------------------------");

        sender.traf.GetServices().WithConversion(result);
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        GILogger.d("AF conversion: onConversionDataFail: " + errorMessage);
        sender.traf.GetServices().WithConversionFailed(errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        GILogger.d("----------------------------------------------------------------");
        GILogger.d("AF conversion: onAppOpenAttribution");
        for (Map.Entry<String, String> e : map.entrySet()) {
            String attributeName = e.getKey();
            String attributeValue = e.getValue();
            GILogger.d(attributeName + " = " + attributeValue);
        }
        GILogger.d("----------------------------------------------------------------");

        sender.traf.GetServices().OnAppOpenAttribution(map);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        // The error message is neither logged nor forwarded, and GIServices is not told of this
        // failure.
        GILogger.d("AF conversion: onAttributionFailure");
    }

}
