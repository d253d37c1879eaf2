/*
 * Forwards the stats pipeline's purchase and generic events to the Facebook App Events logger, and
 * drops the other callbacks. The constructor needs a GITraf whose services supply the Application.
 * It enables SDK debug logging when GISettings asks for it, creates the filter, builds the logger
 * and raises an alert if no Facebook application id is configured. The three methods that use the
 * logger (Flush, OnPurchase and SendEvent) catch every exception and only write it to GILogger, so
 * a Facebook failure never reaches the caller.
 */
package com.elravo.gitraf.facebook;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.GILogger;
import com.elravo.gitraf.GITraf;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookStatsSender extends StatsSender {
	/**
	 * Assigned once in the constructor and shared by Flush, OnPurchase and SendEvent.
	 */
	private AppEventsLogger appEventsLogger = null;
	
	public FacebookStatsSender(GITraf traf)
	{
		super(Stats.SENDER_FB);
		
        // The debug flag and the APP_EVENTS logging behavior are global SDK settings, applied here
        // before the logger is created.
        if(GISettings.mDebugLogging)
        {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        
		CreateFilter(traf.GetServices(), "fb_filter");

        appEventsLogger = AppEventsLogger.newLogger(traf.GetServices().GetApplication());
        // A null or empty id only shows the alert dialog; construction goes on and the logger is
        // kept and used anyway.
        String applicationId = FacebookSdk.getApplicationId();
        if(applicationId == null || applicationId.isEmpty())
        {
            traf.GetServices().AlertError("GIFacebook: ALARM, FacebookID is empty! Please, consider adding com.facebook.sdk.ApplicationId to your manifest", "fb_check_id_error_dialog");
        }

        GILogger.d("fb sender created, SDK version: " + FacebookSdk.getSdkVersion());
    }
	
	@Override
	public void Flush() {
        // Pushes out events the logger has buffered; an exception's message is logged and then
        // swallowed.
        try{
            appEventsLogger.flush();
        }catch (Exception e)
        {
            GILogger.d("Failed to flush FB events: " + e.getMessage());
        }
	}

    /**
     * Reports the SDK's global initialization state, which does not depend on this sender's
     * logger.
     */
    public boolean isSdkInitialized() {
        return FacebookSdk.isInitialized();
    }

	/**
	 * This callback and every one through OnPause have empty bodies, so those events never reach
	 * Facebook.
	 */
	@Override
	public void OnAFIDSet(String oldAfId, String newAfId)
	{
	}

	@Override		
	public void OnUserIDSet(String oldId, String newId) 
	{
	}	

	@Override		
	public void OnAuctionStarted(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId)
	{
	}
	
	@Override		
	public void OnAuctionFailed(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId)
	{
	}
	
	@Override		
	public void OnAuctionCompleted(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId, String adProvider, float price) 
	{
	}
	
	@Override
	public void OnAuctionTimedout(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId)
	{
	}
	
	@Override
	public void OnBidderFailed(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId)
	{
	}
	
	@Override
	public void OnRequestVideo(String adNetwork, int adFormatId, String adUnitId, String adTypeName, AdsRequestPersonalizedEnum sdkStatus) 
	{
	}
	
	@Override
	public void OnRequestVideoCompleted(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adProvider, String adPlacement, AdsRequestPersonalizedEnum sdkStatus) 
	{
	}
	
	@Override
	public void OnRequestVideoFailed(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adProvider, String adPlacement, String errorCode, AdsRequestPersonalizedEnum sdkStatus) 
	{
	}

	@Override
	public void OnLogGIResult(int productId, int objectId, int vendorId,int restoreId, int screenId, int dialogId, int popupId)
	{
	}
	
	@Override
	public void OnVideoStarted(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId, String adProvider, String adPlacement, String adError) {
	}
		
	@Override
	public void OnVideoFinished(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId, boolean rewarded, boolean skipped, String adPlacement, String adProvider, String adFailure, String adSize) {
	}
		
	@Override
	public void OnImpressionConfirm(String adNetwork, int adFormatId, String adUnitId, String adTypeName, String adInstanceId, String adProvider, int revenue) 
	{
	}
	
	@Override
	public void OnInit(String appId, String appVer, int aafMode, String signatureHash)
	{
	}
	
	@Override		
	public void OnInitAds(int adsVersion, String adsExtra)
	{
	}
	
	@Override		
	public void OnInsentiveShown(String adNetwork, int adFormatId, String adUnitId, String adTypeName)
	{
	}
	
	@Override		
	public void OnPrerollPlayed(String adNetwork, int adFormatId, String adUnitId)
	{
	}
	
	@Override
	public void OnResume(int resumeNum) 
	{
		
	}

	@Override
	public void OnPause(int pauseNum) 
	{
	}	

	@Override
	public void OnPurchase(String orderId, String productId, String type, String price, String currency, String transactionId, int revenue, boolean doubleSpent, String receipt) 
	{
        try{
            // Price and currency arrive as strings, e.g. "4.99" and "USD" become BigDecimal 4.99
            // and the ISO 4217 currency; a non-numeric price, an unknown code or a null lands in
            // the catch and the purchase is not logged. The other parameters, including revenue,
            // are not sent.
            appEventsLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency));
        }catch (Exception e)
        {
            GILogger.d("Failed to log FB purchase event");
        }
	}

	/**
	 * OnItemUsed and OnSlotOnScreen are empty as well.
	 */
	@Override
	public void OnItemUsed(String currency, int type, String itemName) 
	{
	}
	
	@Override
	public void OnSlotOnScreen(String slotId, int slotIndex, String from, String to, String direction, boolean wasError, boolean btn, boolean fake)
	{
		
	}

    @Override
    public void SendEvent(String name, AdsEvent event)
    {
        // The name parameter is not used; the Facebook event name is always event.mEventName.
        GILogger.d("Sending event " + event.mEventName + " to Facebook");
        try{
            Bundle params = new Bundle();
            // Attributes go in as string parameters and metrics as double ones in one Bundle; if a
            // metric shares an attribute's name, the metric is put later and overwrites it.
            for(AdsEvent.Attribute attribute : event.mAttributes)
            {
                params.putString(attribute.mName,  attribute.mValue);
            }
            for(AdsEvent.Metric metric : event.mMetrics)
            {
                params.putDouble(metric.mName, metric.mValue);
            }


            // If building the Bundle or logging fails, the whole event is dropped and only the
            // exception message is logged.
            appEventsLogger.logEvent(event.mEventName, params);

        }catch (Exception e)
        {
            GILogger.d("Failed to log event to FB: " + e.getMessage());
        }
    }
}
