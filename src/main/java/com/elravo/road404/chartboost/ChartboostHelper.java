/*
 * Lifecycle hooks for the Chartboost ad SDK, called by the host activity: onCreate looks up the
 * app ID and signature through GameDataProvider, passing "default" as the second argument, and
 * onBackPressed reports that the back press was not consumed.
 */
package com.elravo.road404.chartboost;

import android.app.Activity;

import com.elravo.road404.game.GameDataProvider;

public class ChartboostHelper 
{
	private static final String CHARTBOOST_APP_ID = "ChartboostAppID";
	private static final String CHARTBOOST_APP_SIGN = "ChartboostAppSign";

	public static void onCreate(Activity _Activity)
	{
		String ChartboostAppID = GameDataProvider.Instance().GetValue(CHARTBOOST_APP_ID, "default");
		String ChartboostAppSign = GameDataProvider.Instance().GetValue(CHARTBOOST_APP_SIGN, "default");
	}

	public static void onStart(Activity _Activity)
	{
	}

	public static void onStop(Activity _Activity)
	{
	}

	public static void onDestroy(Activity _Activity)
	{
	}

	public static boolean onBackPressed()
	{
		return false;
	}
}
