/*
 * Receives Unity Ads SDK callbacks and mirrors them into the shared UnityMediator: per-placement
 * enabled flags, the overall fill status, the clicked flag, and finish notifications to the
 * current displayer. The bid waiting loops read the status it writes through getStatus and stop on
 * NO_FILL.
 */
package com.elravo.giads.mediators.unity;

import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

class UnityAdsListener implements IUnityAdsExtendedListener {
    final UnityMediator mediator;

    UnityAdsListener(UnityMediator m){
        mediator = m;
    }

    @Override
    public void onUnityAdsReady(String s) {
        GILogger.d("onUnityAdsReady "+s);
        for (PlacementFloor pf: mediator.placements){
            if (pf.placementId.equals(s)){
                pf.setEnabled(true);
            }
        }
        // The ready callback only ever promotes the status to HAS_VIDEO; unlike the state-change
        // callback below, it never sets NO_FILL.
        if (mediator.hasReadyPlacement()){
            mediator.status = AdsFillState.HAS_VIDEO;
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        GILogger.d("onUnityAdsStart "+s);
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        GILogger.d("onUnityAdsFinish "+s+" / "+finishState);
        if (mediator.displayer != null){
            if (finishState == UnityAds.FinishState.COMPLETED){
                GILogger.d("Unity - OnVideoFinished");
                // Passes whether a click was seen; clicked is set in onUnityAdsClick and is not
                // reset here.
                mediator.displayer.notifyFinished(mediator.clicked);
            } else {
                GILogger.d("Unity - OnVideoFailedOrCancelled");
                if (finishState == UnityAds.FinishState.SKIPPED) {
                    mediator.displayer.notifyCancelled();
                } else {
                    // Any finish state other than COMPLETED or SKIPPED is reported as a failure
                    // carrying the state's name.
                    mediator.displayer.notifyFailed(finishState.toString());
                }
            }
        }else{
            GILogger.d("Finish without displayer");
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        GILogger.d("onUnityAdsError "+unityAdsError+" / "+s);
        // Any SDK error marks the whole mediator as failed to load, whichever placement it
        // concerns.
        mediator.status = AdsFillState.ERROR_LOAD;
    }

    @Override
    public void onUnityAdsClick(String s) {
        GILogger.d("onUnityAdsClick "+s);
        mediator.clicked = true;
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        GILogger.d("onUnityAdsPlacementStateChanged "+placementId+" / "+oldState+" / "+newState);
        for (PlacementFloor pf: mediator.placements){
            if (pf.placementId.equals(placementId)){
                pf.setEnabled(newState == UnityAds.PlacementState.READY);
            }
        }
        // The status is recomputed from all placements, so a placement leaving READY gives NO_FILL
        // only when no other placement is still ready.
        if (mediator.hasReadyPlacement()){
            mediator.status = AdsFillState.HAS_VIDEO;
        } else {
            mediator.status = AdsFillState.NO_FILL;
        }
    }
}
