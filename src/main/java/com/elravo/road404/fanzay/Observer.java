package com.elravo.road404.fanzay;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;
import com.elravo.road404.tools.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FzView observer. getPlayerInfo reports no player (null); every event goes on to the game object
 * "Funzay" as a method named after it. A game call from a page reaches the game with an id, and
 * the game answers it through notifyRewardResult with that id.
 */
public class Observer implements FzObserver {

	@Override
	public PlayerInfo getPlayerInfo() {
		return null;
	}

	@Override
	public void onEventsCountChange(int events) {
		send("OnEventsCountChange", Integer.toString(events));
	}

	private Map<String, GameCallCallback> rewardsCallbacks = new HashMap<String, GameCallCallback>();

	public void notifyRewardResult(String rewardId, String result) {
		GameCallCallback callback;
		synchronized (rewardsCallbacks) {
			callback = rewardsCallbacks.remove(rewardId);
		}
		if (callback != null) {
			callback.callbackResult(result);
		}
	}

	/**
	 * The game holds no token for the overlay: the overlay signs in by itself.
	 */
	@Override
	public void onFacebookTokenRequested(String sdkToken,
			List permissions, FacebookConnector connection) {
		connection.connect(null, null);
	}

	@Override
	public void onGameCall(String method, JSONArray params,
			GameCallCallback callback) {
		String id = Integer.toHexString(System.identityHashCode(callback));
		if (callback != null) {
			synchronized (rewardsCallbacks) {
				rewardsCallbacks.put(id, callback);
			}
		}
		send("OnGameCall", json("id", id, "method", method, "params", params));
	}

	@Override
	public void onUserData(String facebookId) {
		send("OnUserData", facebookId);
	}

	@Override
	public void onUserReward(String id, int amount) {
		send("OnUserReward", json("id", id, "amount", amount));
	}

	private final String UNITY_GAMEOBJECT_RECIVER_NAME = "Funzay";

	@Override
	public void onShow() {
		send("OnShow", "");
	}

	@Override
	public void onHide() {
		send("OnHide", "");
	}

	@Override
	public void onNewsUpdate(int totalCount) {
		send("OnNewsUpdate", Integer.toString(totalCount));
	}

	@Override
	public void didReceiveUnknownJSMessage(String eventName, String params) {
		send("OnUnknownJSMessage", json("event", eventName, "params", params));
	}

	@Override
	public void onOfferHide() {
		send("OnOfferHide", "");
	}

	@Override
	public void onOfferShow() {
		send("OnOfferShow", "");
	}

	private void send(String method, String message) {
		Tools.UnitySendMessageSafe(UNITY_GAMEOBJECT_RECIVER_NAME, method, message);
	}

	private static String json(Object... namesAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				object.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (JSONException e) {
			Tools.showExceptionLog(e);
		}
		return object.toString();
	}
}
