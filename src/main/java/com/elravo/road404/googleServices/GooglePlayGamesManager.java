/*
 * Connects a Unity scene object to Google Play Games sign-in, achievements and player lookup
 * through static methods over one shared GameHelper. OnCreate must run first: it builds the
 * helper, registers a listener that sends "true" or "false" to OnGooglePlaySignInResult on
 * GooglePlayServicesManager, and sets connect-on-start off, leaving connection to signIn or
 * signInUserInitiated. Activity lifecycle calls and activity results are forwarded to the helper.
 * Player data reaches Unity as a JSON string holding id, name and image_url, or as an empty string
 * when there is no player or building it fails.
 */
package com.elravo.road404.googleServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elravo.road404.tools.Tools;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GooglePlayGamesManager {

	private static final String TAG = "GooglePlayGamesManager";
	/**
	 * Null until OnCreate; OnStart and OnStop check for that, the other methods use it directly.
	 */
	private static GameHelper googlePlayGamesHelper;

	private static final String OBJECT_CALLBACK_NAME = "GooglePlayServicesManager";
	private static final String OBJECT_CALLBACK_METHOD_SIGNIN = "OnGooglePlaySignInResult";
	private static final String OBJECT_CALLBACK_GETPLAYER = "GetPlayerCallback";

	/**
	 * Passed when starting the achievements screen so its result can be recognized in
	 * onActivityResult.
	 */
	private static final int AchievementsUIRequestCode = 41241;

	public static void OnCreate(Activity UnityActivity) {
		googlePlayGamesHelper = new GameHelper(UnityActivity, 1);

		GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				Tools.UnitySendMessageSafe(OBJECT_CALLBACK_NAME, OBJECT_CALLBACK_METHOD_SIGNIN, "true");
			}

			@Override
			public void onSignInFailed() {
				Tools.UnitySendMessageSafe(OBJECT_CALLBACK_NAME, OBJECT_CALLBACK_METHOD_SIGNIN, "false");
			}
		};

		googlePlayGamesHelper.setup(gameHelperListener);
		googlePlayGamesHelper.setConnectOnStart(false);
	}

	public static void OnStart(Activity UnityActivity) {
		if (googlePlayGamesHelper != null)
			googlePlayGamesHelper.onStart(UnityActivity);
	}

	public static void OnStop() {
		if (googlePlayGamesHelper != null)
			googlePlayGamesHelper.onStop();
	}

	public static void onActivityResult(int request, int response, Intent data) {
		// The disconnect happens before the result reaches the helper; any other request or
		// response pair is forwarded unchanged.
		if (request == AchievementsUIRequestCode && response == 10001) {
			// Drop the connection when the achievements UI returns this code
			googlePlayGamesHelper.disconnect();
		}

		googlePlayGamesHelper.onActivityResult(request, response, data);
	}

	/**
	 * Both sign-in methods skip work when already signed in; this one calls
	 * beginUserInitiatedSignIn, signIn calls connect.
	 */
	public static void signInUserInitiated() {
		if (!isSignedIn()) {
			googlePlayGamesHelper.beginUserInitiatedSignIn();
		}
	}

	public static void signIn() {
		if (!isSignedIn()) {
			googlePlayGamesHelper.connect();
		}
	}
	
	public static boolean isSignedIn() {
		return googlePlayGamesHelper.isSignedIn();
	}

	public static void unlockAchievement(String achievementKey) {
		if (isSignedIn()) {
			try {
				// Getting activity to use for resolving string values
				Activity context = UnityPlayer.currentActivity;
				// The key names a string resource in the app's package whose value is the Play
				// Games achievement id; getIdentifier returns 0 when no such resource exists,
				// which takes the logging branch.
				int resId = context.getResources().getIdentifier(achievementKey, "string", context.getApplicationInfo().packageName);
				if (resId != 0) {
					String achievementId = context.getString(resId);
					Games.Achievements.unlock(googlePlayGamesHelper.getApiClient(), achievementId);
				} else {
					Log.e(TAG, "Client asks for achievement unlock, but there is no achievement with key " + achievementKey);
				}

			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage());
				googlePlayGamesHelper.disconnect();
			}
		}
	}

	public static void showAchievements() {
		if (isSignedIn()) {
			try {
				GoogleApiClient light_client = googlePlayGamesHelper.getApiClient();
				Intent intent = Games.Achievements.getAchievementsIntent(light_client);

				// Started from the helper's activity; its result comes back through
				// onActivityResult with AchievementsUIRequestCode.
				googlePlayGamesHelper.mActivity.startActivityForResult(intent, AchievementsUIRequestCode);

			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage());
				googlePlayGamesHelper.disconnect();
			}
		}
	}

	/**
	 * Returns the JSON synchronously when signed in, otherwise an empty string.
	 */
	public static String getCurrentPlayer() {
		if (isSignedIn()) {
			Player player = Games.Players.getCurrentPlayer(googlePlayGamesHelper.getApiClient());

			return PlayerToJsonString(player);
		}

		return "";
	}

	/**
	 * No sign-in check here; the answer arrives later through GetPlayerCallback. An empty player
	 * list makes get(0) throw, which is caught, so Unity then receives an empty string.
	 */
	public static void getPlayer(String playerId) {
		PendingResult<Players.LoadPlayersResult> res = Games.Players.loadPlayer(googlePlayGamesHelper.getApiClient(), playerId);
		res.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
			@Override
			public void onResult(Players.LoadPlayersResult loadPlayersResult) {
				String playerJson = "";
				try {
					Player player = loadPlayersResult.getPlayers().get(0);
					playerJson = PlayerToJsonString(player);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				Tools.UnitySendMessageSafe(OBJECT_CALLBACK_NAME, OBJECT_CALLBACK_GETPLAYER, playerJson);
			}
		});
	}

	/**
	 * Produces text like {"id":…,"name":…,"image_url":…}; any exception while building it,
	 * including a null player, is logged and yields an empty string.
	 */
	private static  String PlayerToJsonString(Player player) {
		String playerJson = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", player.getPlayerId());
			jsonObject.put("name", player.getDisplayName());
			jsonObject.put("image_url", player.getHiResImageUrl());
			playerJson = jsonObject.toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return playerJson;
	}
}
