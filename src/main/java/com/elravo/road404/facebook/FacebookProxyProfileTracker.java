/*
 * Forwards every change of the current Facebook profile to Unity as a callback under
 * FacebookProxy.ProfileChangeCallbackId.
 */
package com.elravo.road404.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

public class FacebookProxyProfileTracker extends ProfileTracker
{
	private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
	
	public FacebookProxyProfileTracker(FacebookProxyUnityCallbackSender _unitySender)
	{
		m_UnityCallbackSender = _unitySender;
	}
	
	@Override
	protected void onCurrentProfileChanged(Profile _oldProfile, Profile _currentProfile)
	{
		// Neither the old nor the new profile is passed on; the sender turns the null data into
		// JSON null.
		m_UnityCallbackSender.Send(FacebookProxy.ProfileChangeCallbackId, null);
	}
}
