package com.elravo.road404.tools;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.elravo.road404.game.BaseGameActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Small helpers shared by the road404 bridges: logging, toasts, safe Unity messages, the user id
 * and the deep links and install referrer the app was started with.
 */
public final class Tools {

	private static final String TAG = "Tools";
	static final String PREFS = "road404_tools";
	static final String INSTALL_REFERRER = "install_referrer";

	// Deep links seen by the activity, oldest first.
	static final ArrayList<String> deepLinks = new ArrayList<String>();

	private Tools() {}

	public static void showExceptionLog(Exception e)
	{
		Log.e(TAG, "Exception: " + e, e);
	}

	// SDK callbacks come on their own threads, so the toast is posted to the UI thread.
	public static void showToast(final Context context, final String text)
	{
		if (context instanceof Activity)
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() { Toast.makeText(context, text, Toast.LENGTH_LONG).show(); }
			});
	}

	public static void UnitySendMessageSafe(String gameObject, String method, String message)
	{
		try
		{
			UnityPlayer.UnitySendMessage(gameObject, method, message);
		}
		catch (Exception e)
		{
			showExceptionLog(e);
		}
	}

	// The device's Android id; "" while no activity is known yet. The game activity asks before its
	// super.onCreate has made it Unity's current activity.
	public static String GetUserId()
	{
		Activity activity = BaseGameActivity.Instance();
		if (activity == null)
			return "";
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static void addDeepLink(String url)
	{
		synchronized (deepLinks)
		{
			deepLinks.add(url);
		}
	}

	// The deep links seen so far, oldest first, as a JSON array of strings.
	public static String GetDeepLinks()
	{
		synchronized (deepLinks)
		{
			return new JSONArray(deepLinks).toString();
		}
	}

	public static void SetInstallReferrer(Context context, String referrer)
	{
		if (referrer == null)
			return;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(INSTALL_REFERRER, referrer).apply();
	}

	// The stored install referrer; "" while none was received or no activity is known yet.
	public static String GetInstallReferrer()
	{
		Activity activity = BaseGameActivity.Instance();
		if (activity == null)
			return "";
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(INSTALL_REFERRER, "");
	}
}
