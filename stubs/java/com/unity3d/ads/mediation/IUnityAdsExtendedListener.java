// Stand-in for the Unity Ads SDK (3.x; not the engine, com.unity3d.player), which can't be had
// here: the listener with clicks and placement state changes.
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);
    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);
}
