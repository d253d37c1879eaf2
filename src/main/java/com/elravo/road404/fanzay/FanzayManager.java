/*
 * Holds a single shared Fanzay overlay and relays the host activity's lifecycle, key and
 * activity-result events to it, along with game requests such as payments, player level, support
 * pages and reward answers. onCreate must run first, because it builds the value provider, the
 * view and the observer. The methods that use the view or the observer dereference them without
 * checks, so calling them earlier throws NullPointerException. getConsumerKey is the one method
 * that guards against this, and it returns an empty string instead.
 */
package com.elravo.road404.fanzay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.service.FzService;

public class FanzayManager {
	private FzView fzView;
	private static FanzayManager _instance = null;
	private Activity mAcitvity;
	private String mBundleVersion;
	public static final String FANZAY_TAG = "Fanzay tag";
	private ValuesProvider valuesProvider;
	private Observer fanzayObserver;

	/**
	 * Builds the instance on the first call, without locking.
	 */
	public static FanzayManager Instance() {
		if (_instance == null)
			_instance = new FanzayManager();
		return _instance;
	}

	public FzView getFzView() {
		return fzView;
	}

	public String getConsumerKey() {
		if (valuesProvider == null) {
			Log.e("FunzayManager",
					"Tried to get funzay consumer gey before calling onCreate()");
			return "";
		}

		return valuesProvider.getConsumerKey();
	}

	public void savePayment(String sku, String orderTypeNumber, float totalPrice, String orderId,
			int commission) {
		// Price and commission are widened to double before reaching the controller.
		fzView.getController().savePayment(sku, orderTypeNumber, (double) totalPrice, orderId, (double) commission);
	}

	/**
	 * The player level passed to the provider is fixed at 1. The view fills the parent and is
	 * added on top of the activity's existing content; the service is started with the provider's
	 * settings, and the observer hands the overlay's events on to the game.
	 */
	public void onCreate(Bundle savedInstanceState, Activity _acitvity,
			String _bundleVersion) {
		mAcitvity = _acitvity;
		mBundleVersion = _bundleVersion;
		valuesProvider = new ValuesProvider(1, mBundleVersion);
		fzView = new FzView(mAcitvity);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		fzView.setLayoutParams(params);
		fzView.setVisibility(View.VISIBLE);

		mAcitvity.addContentView(fzView, params);
		fanzayObserver = new Observer();
		fzView.addObserver(fanzayObserver);
		mAcitvity.startService(new Intent(mAcitvity, FzService.class)
				.putExtra(Constants.KEY_SETTINGS, new Settings(valuesProvider)));
	}

	public void stop() {

	}

	public void start() {

	}

	public void setPlayerLevel(int i) {
		// Changes the level on the live controller only; the ValuesProvider keeps the level of 1
		// set in onCreate.
		fzView.getController().setPlayerLevel(i);
	}

	public boolean onKeyDown(int i, KeyEvent e) {
		return fzView.onKeyDown(i, e);
	}

	public void showSupport() {
		fzView.getController().showFunzay(Constants.Location.PAGE_SUPPORT_FAQ);
	}

	public void notifyRewardResult(String rewardId, String result) {
		// The observer removes the stored callback by its id before answering, so a second answer
		// for the same id, or an answer for an unknown id, does nothing.
		fanzayObserver.notifyRewardResult(rewardId, result);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fzView.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		fzView.onResume();
	}

	public void showFanzay() {
		fzView.getController().showFunzay();
	}

	public void hideFanzay() {

	}

	public void onDestroy(Activity activity) {
		stop();
	}

	public void onPause() {
		fzView.onPause();
	}

	public void setSupportID(String s) {
		fzView.getController().setSupportId(s);
	}

	/**
	 * Lets the overlay show both its in-game event popups and its notification banners, or
	 * neither.
	 */
	public void enableNotifications(boolean enable) {
		fzView.getController().setPushesAllowed(enable);
		fzView.getController().setNotificationsAllowed(enable);
	}

	public String getPushToken() {
		// Passes the activity saved by onCreate as the context for the registration lookup.
		return (PushRegistrar.getRegistrationId(mAcitvity));
	}
}
