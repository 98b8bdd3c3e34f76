/*
 * Shows a full-screen, title-less screen that plays a video once with media controls, and finishes
 * when its close button is tapped; RTScanActivity opens it when scan_container is tapped.
 */
package com.welvalia.redtag.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

public class RTScanInfoVideoActivity extends RTBaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window changes must precede setContentView, since window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_info);
        initView();
    }

    private void initView() {
        // As in RTScanActivity.onResume, only an exact "Arabic" value reapplies the locale before
        // the views are used.
        if (RTPreferenceUtils.getLanguage(this).equals("Arabic")) {
            RTPreferenceUtils.setLanguage(this, "Arabic");
            RTUtils.setLanguageLocate(this);
        }
        final VideoView videoView = (VideoView) findViewById(R.id.ar_youtube_video);
        findViewById(R.id.close_youtube_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that opened this one.
                finish();
            }
        });
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned off when the player is prepared, so the video plays once.
                mp.setLooping(false);
            }
        });


        // Started right after the listeners are set.
        videoView.start();
    }
}
