/*
 * Implemented by the game: it supplies the player info and answers page calls through
 * GameCallCallback and token requests through FacebookConnector. It is told of rewards, shown and
 * hidden overlays and offers, event counts, user data, news, and unknown page messages.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.facebook.FacebookConnector;

import java.util.List;

import org.json.JSONArray;

/**
 * What the game learns from the overlay, and what pages ask of it.
 */
public interface FzObserver {
    PlayerInfo getPlayerInfo();

    void onGameCall(String method, JSONArray params, GameCallCallback callback);

    void onUserReward(String id, int amount);

    void onShow();

    void onHide();

    void onOfferShow();

    void onOfferHide();

    void onEventsCountChange(int count);

    void onUserData(String data);

    void didReceiveUnknownJSMessage(String eventName, String params);

    void onNewsUpdate(int totalCount);

    void onFacebookTokenRequested(String appId, List permissions, FacebookConnector connector);
}
