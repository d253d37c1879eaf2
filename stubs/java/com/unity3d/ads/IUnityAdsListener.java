// Stand-in for the Unity Ads SDK (3.x; not the engine, com.unity3d.player), which can't be had
// here: events of the SDK and its placements.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);
    void onUnityAdsStart(String placementId);
    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
