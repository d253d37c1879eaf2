/*
 * Wraps one GoogleApiClient, built in setup, whose connection callbacks come back to this class
 * and go on to the listener as success or failure. setup must run before onStart, connect or
 * disconnect, because those use the client with no null check. A suspended connection reconnects
 * at once, and a Games screen asking for reconnection disconnects the client.
 */
package com.elravo.road404.googleServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Play Games client of the activity and reports each sign-in outcome to its listener.
 * With connect-on-start the client connects in onStart; it always disconnects in onStop.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GameHelper";

	public static final int CLIENT_GAMES = 1;

	// Sent back by Games screens when the client must connect again.
	private static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInSucceeded();

		void onSignInFailed();
	}

	Activity mActivity;
	private final int mRequestedClients;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private boolean mConnectOnStart = true;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	/**
	 * The listener must be set before the client calls back, since onConnected and
	 * onConnectionFailed call it with no null check.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// clientsToUse is a bit mask: with bit CLIENT_GAMES (1) set, as in 1 or 3, the Games API
		// is added; with 0 the client gets no API.
		if ((mRequestedClients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		mGoogleApiClient = builder.build();
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	/**
	 * mActivity is refreshed here, but the client keeps the activity it was built with in setup.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		if (mConnectOnStart)
			connect();
	}

	public void onStop() {
		disconnect();
	}

	/**
	 * requestCode is not looked at; only the reconnect result acts, leaving the client
	 * disconnected for a later connect or onStart.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (responseCode == RESULT_RECONNECT_REQUIRED)
			disconnect();
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void connect() {
		// Only an established connection is checked, so a call made while connecting still reaches
		// the client.
		if (!mGoogleApiClient.isConnected())
			mGoogleApiClient.connect();
	}

	public void disconnect() {
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The listener is not told of the suspension; it hears again from onConnected or
		// onConnectionFailed.
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "sign-in failed: " + result);
		mListener.onSignInFailed();
	}
}
