package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.elravo.giads.R;
import com.elravo.giads.common.Phase;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Plays an in-house ad. Extras: gi_ad_mode (0 video then end card, 1 preroll video, 2 web page),
 * gi_video_url (file path), gi_final_url (end card or page URL), gi_meta_url (path of the end
 * card's meta.json with its params), gi_app_id and gi_ad_id. The close button shows the time left
 * and, on the end card, appears after closeDelay seconds. Result: RESULT_OK with give_reward and
 * give_clicked once the ad was watched (a finished preroll gives RESULT_OK alone), RESULT_CANCELED
 * when the user left before, RESULT_FIRST_USER when the video failed.
 */
public class GIInhouseActivity extends Activity {
    static final int CLOSE_DELAY = 5;

    long closeDelay;
    boolean countdownRunning;
    Timer timer;
    Phase phase;
    MediaPlayer player;
    String videoUrl;
    boolean landscape;
    boolean videoFinished;
    boolean closing;
    boolean clicked;
    boolean pageLoaded;
    String campaignPrefix;
    String campaignSuffix;

    private String finalUrl;
    private JSONObject params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientations ads may take (GIAds.SetAllowedOrientations): All leaves it to the system.
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR};
        setRequestedOrientation(orientations[AdsSettings.ALLOWED_ORIENTATION.ordinal()]);
        setContentView(R.layout.gi_inhouse_activity);

        Intent intent = getIntent();
        int mode = intent.getIntExtra("gi_ad_mode", 0);
        videoUrl = intent.getStringExtra("gi_video_url");
        finalUrl = intent.getStringExtra("gi_final_url");
        campaignPrefix = intent.getStringExtra("gi_app_id");
        campaignSuffix = intent.getStringExtra("gi_ad_id");
        params = readParams(intent.getStringExtra("gi_meta_url"));
        closeDelay = hasParam("close_delay") ? getIntParam("close_delay") : CLOSE_DELAY;
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        GILogger.d("GIInhouseActivity: mode " + mode + " video " + videoUrl + " final " + finalUrl);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InhouseWebViewClient(this));
        webView.addJavascriptInterface(new WebAppBridge(this), "WebAppBridge");
        findViewById(R.id.ButtonViewInApp).setOnClickListener(new ViewInAppListener(this));

        View close = findViewById(R.id.ButtonClose);
        if (mode == 1) {
            phase = Phase.PREROLL;
            close.setOnClickListener(new PrerollClickListener(this));
        } else {
            phase = mode == 2 ? Phase.WEB : Phase.VIDEO;
            close.setOnClickListener(new RewardClickListener(this));
        }

        if (phase == Phase.WEB) {
            showPage();
        } else {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.SurfaceView01);
            surfaceView.getHolder().addCallback(new VideoSurfaceCallback(this, surfaceView));
        }
    }

    @Override
    public void onBackPressed() {
        if (phase == Phase.VIDEO && !videoFinished) {
            new AlertDialog.Builder(this)
                    .setMessage("Close the video? The reward will be lost.")
                    .setPositiveButton("Close", new DialogCloseListener(this))
                    .setNegativeButton("Watch", new DialogNoOpListener(this))
                    .show();
        } else if (!countdownRunning) {
            findViewById(R.id.ButtonClose).performClick();
        }
    }

    @Override
    protected void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    /**
     * The video ended or was skipped: a preroll closes with RESULT_OK, an ad goes on to its end
     * card.
     */
    void finishVideo() {
        if (closing)
            return;
        videoFinished = true;
        stopPlayback();
        if (phase == Phase.PREROLL) {
            setResult(RESULT_OK);
            closeAd();
            return;
        }
        phase = Phase.FINAL;
        findViewById(R.id.FrameLayout01).setVisibility(View.GONE);
        showPage();
    }

    /**
     * Shows the end card or the page ad and starts the close countdown. Watching the page counts
     * as a finished ad.
     */
    private void showPage() {
        videoFinished = true;
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        if (finalUrl != null)
            webView.loadUrl(finalUrl);
        if (getIntParam("view_in_app") == 1 && getIntParam("view_in_app_by_click") == 0)
            findViewById(R.id.ButtonViewInApp).setVisibility(View.VISIBLE);

        findViewById(R.id.ButtonCloseFrame).setVisibility(View.INVISIBLE);
        countdownRunning = true;
        timer = new Timer();
        timer.schedule(new CloseCountdownTask(this, System.currentTimeMillis() / 1000), 0, 500);
    }

    void closeAd() {
        closing = true;
        stopPlayback();
        finish();
    }

    void onVideoFailed() {
        if (closing)
            return;
        setResult(RESULT_FIRST_USER);
        closeAd();
    }

    private void stopPlayback() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    int getIntParam(String name) {
        return params.optInt(name, 0);
    }

    boolean hasParam(String name) {
        return params.has(name);
    }

    String getStringParam(String name) {
        return params.optString(name, "");
    }

    boolean canOpenScheme(String scheme) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)).resolveActivity(getPackageManager()) != null;
    }

    private static JSONObject readParams(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String data = "";
            String line;
            while ((line = reader.readLine()) != null)
                data += line;
            reader.close();
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
