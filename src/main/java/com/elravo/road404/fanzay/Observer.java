package com.elravo.road404.fanzay;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.facebook.FacebookConnector;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.fzview.observer.GameCallCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * FzView observer. getPlayerInfo reports no player (null), and every event handler returns without
 * acting on the event.
 */
public class Observer implements FzObserver {

	@Override
	public PlayerInfo getPlayerInfo() {
		return null;
	}

	@Override
	public void onEventsCountChange(int events) {

	}

	private Map<String, GameCallCallback> rewardsCallbacks = new HashMap<String, GameCallCallback>();

	public void notifyRewardResult(String rewardId, String result) {
	}

	@Override
	public void onFacebookTokenRequested(String sdkToken,
			List permissions, FacebookConnector connection) {

	}

	@Override
	public void onGameCall(String method, JSONArray params,
			GameCallCallback callback) {

	}

	@Override
	public void onUserData(String facebookId) {

	}

	@Override
	public void onUserReward(String id, int amount) {

	}

	private final String UNITY_GAMEOBJECT_RECIVER_NAME = "Funzay";

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onNewsUpdate(int totalCount) {

	}

	@Override
	public void didReceiveUnknownJSMessage(String eventName, String params) {

	}

	@Override
	public void onOfferHide() {

	}

	@Override
	public void onOfferShow() {

	}
}
