/*
 * Runs a Twitter OAuth login with twitter4j and keeps the tokens in a private SharedPreferences
 * file. login gets a request token, saves both of its parts, and opens the authentication URL in a
 * viewer. When an intent whose data starts with the callback URL reaches onNewIntent or onResume,
 * handleOAuth rebuilds the saved request token and exchanges it with the verifier for an access
 * token. It then stores that token and sets the login flag that isLoggedIn reads. One shared
 * instance is bound to the GameActivity that exists when it is first created.
 */
package com.elravo.road404.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elravo.road404.game.GameActivity;
import com.elravo.road404.tools.Tools;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {
	static String TWITTER_CONSUMER_KEY= "YOUR_TWITTER_CONSUMER_KEY";
    static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    
    // Preference Constants
    static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    static final String PREF_KEY_TWITTER_LOGIN = "isLogedIn";
    static final String PREF_KEY_REQUEST_TOKEN = "request_token";
    static final String PREF_KEY_REQUEST_SECRET = "request_token_secret";
    /**
     * Passed when requesting the request token and matched as a prefix in handleOAuth to recognise
     * the reply intent.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://transportempiregp";
    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    private static final String TWITTER_PREFS = "TwitterPrefs";
    
	/**
	 * Field initializers run before the constructor body, so GameActivity.Instance() must already
	 * return an activity when Instance() is first called.
	 */
	private Activity m_Activity = GameActivity.Instance();

    private Twitter m_Twitter;
    private SharedPreferences m_SharedPreferences;
    
    private static TwitterManager _instance;
    public static TwitterManager Instance(){
       if (_instance == null){
            _instance = new TwitterManager();
        }
        return _instance;
    }

    public TwitterManager()
    { 	  
       m_SharedPreferences = m_Activity.getSharedPreferences(TWITTER_PREFS, Context.MODE_PRIVATE);

       // The twitter4j client is built only when the stored login flag is not set.
       if (!isLoggedIn()) {
            ConfigurationBuilder builder = new ConfigurationBuilder();

            builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
            Configuration configuration = builder.build();

            TwitterFactory factory = new TwitterFactory(configuration);
            m_Twitter = factory.getInstance();
        }
    }

    public void onNewIntent(Intent intent) {
        handleOAuth(intent);
    }

    /**
     * Checks the activity's current intent, for when the callback did not arrive through
     * onNewIntent.
     */
    public void onResume(Activity activity){
        handleOAuth(activity.getIntent());
    }

    public void login() {
        if (!isLoggedIn()) {
            try
            {
                // Removes any request token left over from an unfinished attempt before a new one
                // is stored.
                clearRequestToken();
                // createNewRequest returns null on failure; getAuthenticationURL then throws, the
                // catch prints the trace, and no viewer is opened.
                RequestToken requestToken = createNewRequest();
                m_Activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(requestToken.getAuthenticationURL())));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoggedIn(){
    	return m_SharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    private void handleOAuth(Intent intent){
        if (intent != null) {
            Uri uri = intent.getData();
            // Intents without data, or whose data does not start with the callback prefix, are
            // ignored.
            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
                String oauthVerifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
                try {
                    RequestToken requestToken = getRequestToken();
                    // The stored request token is cleared before the exchange, so it is used only
                    // once; a failed exchange needs a new login.
                    clearRequestToken();

                    AccessToken accessToken = m_Twitter.getOAuthAccessToken(requestToken, oauthVerifier);

                    SharedPreferences.Editor e = m_SharedPreferences.edit();
                    e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                    e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                    e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                    // commit writes synchronously, and the login flag is stored in the same commit
                    // as both access token parts.
                    e.commit();
                }
                catch (Exception e){
                	Tools.showExceptionLog(e);
                }
            }
        }
    }

    private RequestToken createNewRequest(){
        RequestToken requestToken = null;
        try{
            // Binds the request token to the callback URL and saves both parts so handleOAuth can
            // rebuild the token after the round trip through the viewer.
            requestToken = m_Twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            SharedPreferences.Editor e = m_SharedPreferences.edit();
            e.putString(PREF_KEY_REQUEST_TOKEN, requestToken.getToken());
            e.putString(PREF_KEY_REQUEST_SECRET, requestToken.getTokenSecret());
            e.commit();
        }
        catch ( Exception e){
            e.printStackTrace();
        }
        return requestToken;
    }

    private RequestToken getRequestToken(){
    	RequestToken requestToken = null;
    	try
        {
    		 final String token = m_SharedPreferences.getString(PREF_KEY_REQUEST_TOKEN, "");
    	     final String secret = m_SharedPreferences.getString(PREF_KEY_REQUEST_SECRET, "");
    	     // Rebuilds the token from the parts saved by createNewRequest.
    	     requestToken = new RequestToken(token, secret);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }
        return requestToken;
    }

    private void clearRequestToken(){
    	SharedPreferences.Editor e = m_SharedPreferences.edit();
        e.remove(PREF_KEY_REQUEST_TOKEN);
        e.remove(PREF_KEY_REQUEST_SECRET);
        e.commit();
    }  
    
    public void tweet(String sText){
       UpdateTwitterStatus updateTwitterTask = new UpdateTwitterStatus();
       // Hands the text to an UpdateTwitterStatus task through execute and returns without a
       // result.
       updateTwitterTask.execute(sText);
    }
    
    /**
     * Exposes the same prefs file, which holds the stored access token and secret.
     */
    public SharedPreferences getSharedPreferences(){
    	return m_SharedPreferences;
    }
}
