/*
 * Holds the current user's identity and attributes in memory. Several setters store a value twice,
 * once in its own field and once in one of the two property maps keyed by the g_ constants. Every
 * map write in this class goes through SetCustomProperty, which logs the change and then calls
 * services.OnUserUpdated so that listeners can react. Map getters fall back to 0 or "" for keys
 * that were never set. Server-reported country and organic status sit in separate fields and
 * trigger no update.
 */
package com.elravo.giservices;

import android.util.Log;

import com.elravo.giservices.utils.GILogger;

import java.util.HashMap;
import java.util.Map;

public class User {
	
    // User property keys
    public static final String PROPERTY_USER_ID = "g_user_id";
    public static final String PROPERTY_COUNTRY = "g_country";
    public static final String PROPERTY_DAYS_SINCE_INSTALL = "g_days_since_install";
    public static final String PROPERTY_DAYS_SINCE_PAYMENT = "g_days_since_pay";
    public static final String PROPERTY_SESSION_NUM = "g_session_num";
    public static final String PROPERTY_IS_PAYING = "g_is_paying";
    public static final String PROPERTY_IS_ORGANIC = "g_is_organic";
    public static final String PROPERTY_BIG_IAP = "g_big_iap";
    public static final String PROPERTY_SUBSCRIBTIONS = "g_subscription";
    
    public static final String PROPERTY_USER_LEVEL = "g_user_level"; // integer: current user level

	/**
	 * Booleans are kept here as 1 or 0. GetProperties hands out this same map, so callers share
	 * the live contents.
	 */
	protected Map<String, Integer> customProperties = new HashMap<>();	
	protected Map<String, String> customStringProperties = new HashMap<>();
	
	private GIServices services;
	
	private String userId = "";
	private boolean userIap = false;
	/**
	 * Defaults to true, but no map entry exists until SetUserOrganic runs, so until then
	 * GetCustomPropertyInt(PROPERTY_IS_ORGANIC) returns 0 while GetUserOrganic returns true.
	 */
	private boolean userOrganic = true;
	
	private String serverCountry;
	private boolean serverOrganic;
	private int daysSinceInstall = 0;
	private String userCountry = "";
	private String afid = "";
	private String advid = "";
	private String deviceId;
	
	public User(GIServices sv) {
		
		deviceId = sv.CreateOrLoadDevID();
		services = sv;
		
		Log.d("GI", "-=-=-=-=-=-=-=- DEV ID: " + deviceId);
	}
	
    public void SetADVID(String advid) {
    	this.advid = advid;
    }

    public String GetADVID() {
    	return advid;
    }
    
    public void SetAFID(String afid) {
    	this.afid = afid;
    }

    public String GetAFID() {
    	return afid;
    }
    
    public void SetBigIap(boolean hasIap) {
    	SetCustomProperty(PROPERTY_BIG_IAP, hasIap ? 1 : 0);
    }

    public void SetCustomProperty(String propName, int propValue) {

    	customProperties.put(propName, propValue);
    	
    	GILogger.d("User: SetCustomProperty: '"+propName+"' = "+propValue);
    	
    	// Runs after the put so listeners see the new value; it fires even when the value is
    	// unchanged.
    	services.OnUserUpdated();
    }
    
    public int GetCustomPropertyInt(String propName) {

    	Integer p = customProperties.get(propName);
    	// An absent key and a stored 0 look the same to callers.
    	if (p == null) {
    		
    		return 0;
    	}

    	return p;
    }

    public void SetCustomProperty(String propName, String propValue) {

    	customStringProperties.put(propName, propValue);
    	
    	GILogger.d("User: SetCustomProperty: '"+propName+"' = '"+propValue+"'");
    	
    	services.OnUserUpdated();
    }
    
    public String GetCustomPropertyString(String propName) {

    	String p = customStringProperties.get(propName);
    	if (p == null) {
    		
    		return "";
    	}

    	return p;
    }
    
    public Map<String, Integer> GetProperties() {

    	return customProperties;    	
    }
    
    public Map<String, String> GetStringProperties() {

    	return customStringProperties;    	
    }
    
    public String GetDeviceID() {
    	
    	return deviceId;
    }

	public void SetDaysSinceInstall(int days) {
		daysSinceInstall = days;
		
		SetCustomProperty(PROPERTY_DAYS_SINCE_INSTALL, days);
	}

	public int GetDaysSinceInstall() {

		return daysSinceInstall;
	}
	
	public void SetDaysSincePayment(int days) {

		SetCustomProperty(PROPERTY_DAYS_SINCE_PAYMENT, days);
	}
	
	public void SetUserLevel(int level) {

		SetCustomProperty(PROPERTY_USER_LEVEL, level);
	}
	
	public void SetSubscription(boolean hasSubscription) {
		
		SetCustomProperty(PROPERTY_SUBSCRIBTIONS, hasSubscription ? 1 : 0);
	}
	
	public void SetSessionNum(int sessionNum) {

		SetCustomProperty(PROPERTY_SESSION_NUM, sessionNum);
	}

	public void SetUserCountry(String country) {
		// The field is set before the property write, so an update listener that calls
		// GetUserCountry already sees the new value.
		userCountry = country;
		
		SetCustomProperty(PROPERTY_COUNTRY, userCountry);
	}

	public String GetUserCountry() {
		return userCountry;
	}


	public void SetUserID(String userID) {
		// Assigned before SetCustomProperty for the same reason: the ElteNix sender's refresh
		// reads GetUserID during the update.
		this.userId = userID;
		
		SetCustomProperty(PROPERTY_USER_ID, userID);
	}

	public String GetUserID() {
		
		return userId;
	}


	public boolean GetUserIap() {
		
		return userIap;
	}

	public void SetUserIap(boolean hasUserIap) {
		this.userIap = hasUserIap;

		SetCustomProperty(PROPERTY_IS_PAYING, hasUserIap ? 1 : 0);
	}
	
	public boolean GetUserOrganic() {
		
		return userOrganic;
	}

	public void SetUserOrganic(boolean isUserOrganic) {
		this.userOrganic = isUserOrganic;
		
		SetCustomProperty(PROPERTY_IS_ORGANIC, isUserOrganic ? 1 : 0);
	}

	/**
	 * Unlike the other setters, this writes no property and sends no update notification.
	 */
	public void SetServerData(String country, boolean isOrganic) {
		
		this.serverCountry = country;
		this.serverOrganic = isOrganic;
	}
	
	public String GetServerCountry() {
		
		return serverCountry;
	}
	
	public boolean GetServerOrganic() {
		
		return serverOrganic;
	}

}
