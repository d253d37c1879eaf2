/*
 * Forwards Facebook access-token changes to Unity by sending the access-token-change callback id
 * through the supplied sender.
 */
package com.elravo.road404.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

public class FacebookProxyAccessTokenTracker extends AccessTokenTracker {

	private FacebookProxyUnityCallbackSender m_UnityCallbackSender;

	public FacebookProxyAccessTokenTracker(FacebookProxyUnityCallbackSender unityCallbackSender) 
	{
		m_UnityCallbackSender = unityCallbackSender;
	}

	@Override
	protected void onCurrentAccessTokenChanged(
			AccessToken oldAccessToken, 
			AccessToken currentAccessToken) 
	{
		// Neither token is passed on, so the receiver only learns that a change happened.
		m_UnityCallbackSender.Send(FacebookProxy.AccessTokenChangeCallbackId, 
				null);
	}
}
