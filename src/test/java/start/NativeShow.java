package start;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.road404.game.BaseGameActivity;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;

/**
 * For the start, the Unity game's native ad screen, which no bridge of this app carries: the call
 * "start.NativeShow.show <gameslot>" prepares the default native ad through the game's GIAds, shows
 * it into three new containers of the current activity once ready, and prints what it reports
 * ("native OnInterstitialStarted", ...). Not a test.
 */
public class NativeShow implements AdsRequestInterstitialListener, AdsDisplayInterstitialListener {
    private final String gameslot;

    NativeShow(String gameslot) {
        this.gameslot = gameslot;
    }

    public static void show(String gameslot) {
        BaseGameActivity.mGiAds.PrepareInterstitial(AdsSettings.ADS_DEFAULT_INTERSTITIAL, new NativeShow(gameslot), AdsInterstitialType.NATIVE);
    }

    public void OnRequestCompleted(final AdsDisplayerInterstitial displayer) {
        System.out.println("native prepared: " + displayer.GetBidder().getName());
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = UnityPlayer.currentActivity;
            BaseGameActivity.mGiAds.ShowNative(gameslot, activity, displayer, this, new FrameLayout(activity),
                    new FrameLayout(activity), new FrameLayout(activity), new ArrayList<View>());
        });
    }

    public void OnRequestFailed(String reason) {
        System.out.println("native OnRequestFailed " + reason);
    }

    public void OnInterstitialStarted() {
        System.out.println("native OnInterstitialStarted");
    }

    public void OnInterstitialFinished() {
        System.out.println("native OnInterstitialFinished");
    }

    public void OnInterstitialFailed(String reason) {
        System.out.println("native OnInterstitialFailed " + reason);
    }
}
