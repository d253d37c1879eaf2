package com.elravo.road404.twitter;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elravo.road404.tools.Tools;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts the given text as a tweet in the background, signed with the access token that the login
 * stored in the Twitter preferences. A failure is only logged.
 */
public class UpdateTwitterStatus extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = "UpdateTwitterStatus";

	@Override
	protected Boolean doInBackground(String... args) {
		try {
			SharedPreferences prefs = TwitterManager.Instance().getSharedPreferences();
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TwitterManager.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TwitterManager.TWITTER_CONSUMER_SECRET);

			AccessToken accessToken = new AccessToken(
					prefs.getString(TwitterManager.PREF_KEY_OAUTH_TOKEN, ""),
					prefs.getString(TwitterManager.PREF_KEY_OAUTH_SECRET, ""));
			Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

			twitter4j.Status status = twitter.updateStatus(args[0]);
			Log.i(TAG, "tweet posted, id=" + status.getId());
			return true;
		} catch (Exception e) {
			Tools.showExceptionLog(e);
			return false;
		}
	}
}
