/*
 * Reads the app's manifest meta-data bundle once, through the package manager of Unity's current
 * activity, and answers typed lookups from it with defaults the caller supplies. Instance creates
 * the shared object on its first call, so UnityPlayer.currentActivity must already be set by then.
 * If that lookup throws, the bundle stays null and every getter returns its default.
 */
package com.elravo.road404.game;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elravo.road404.tools.Tools;
import com.unity3d.player.UnityPlayer;

public class GameDataProvider {

	
	private static GameDataProvider _instance;
	
	private PackageManager mPackageManager = null;
	private Bundle mApplicationMetaData = null;
	
	public GameDataProvider()
	{
		try
		{
			mPackageManager = UnityPlayer.currentActivity.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			mApplicationMetaData = appInfo.metaData;
		}
		catch (Exception e) 
		{
			Tools.showExceptionLog(e);
		}
	}
	
	public static GameDataProvider Instance()
	{
		if(_instance == null)
		{
			_instance = new GameDataProvider();
		}
		return _instance;
	}
	
	public int GetInt(String key, int defaultValue)
	{
		int result = defaultValue;
		// The bundle is null when the constructor failed or the app declares no meta-data, so the
		// default passes straight through.
		if(mApplicationMetaData != null)
		{
			result = mApplicationMetaData.getInt(key, defaultValue);
		}	
		return result;
	}
	
	public String GetValue(String key, String defaultValue)
	{
		String result = defaultValue;		
		if(mApplicationMetaData != null)
		{
			result = mApplicationMetaData.getString(key, defaultValue);
		}	
		return result;
	}
	
	public boolean GetValue(String key, boolean defaultValue)
	{
		boolean result = defaultValue;		
		if(mApplicationMetaData != null)
		{
			result = mApplicationMetaData.getBoolean(key, defaultValue);
		}	
		return result;
	}
}
