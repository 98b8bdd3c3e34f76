/*
 * Plays a banner video inside the home pager and advances the pager when playback completes or a
 * timer fires. setUserVisibleHint, pauseVideo and resumeVideo share seekPoint and isVisibleToUser,
 * while one Handler and Runnable pair holds the pending switch, which cancelSwitch clears before
 * each new post and when the view is destroyed.
 */
package com.welvalia.redtag.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTImages;

/**
 * Video page of the home pager. Playback follows page visibility: hiding the page saves the
 * position and pauses, and showing it again seeks back and resumes. The timed pager switch runs
 * only while the page is shown.
 */
public class RTHomePagerVideoFragment extends RTBaseFragment {

    private VideoView videoView;
    private RTImages image;
    private RTHomeFragment rtHomeFragment;
    private MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds saved on pause; onPrepared and resumeVideo seek to it so
     * playback continues instead of restarting.
     */
    private int seekPoint = 0;
    /**
     * Stored because the hint can arrive before onCreateView; initViews reads it to decide whether
     * to start the timer.
     */
    private boolean isVisibleToUser;
    private Runnable runnable;
    private Handler handler;

    public void setBanner(RTImages rtImages) {
        this.image = rtImages;
    }

    public void setHomeFragment(RTHomeFragment rtHomeFragment) {
        this.rtHomeFragment = rtHomeFragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home_video_pager, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        videoView = (VideoView) fragmentView.findViewById(R.id.banner_video);
        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);

        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                RTHomePagerVideoFragment.this.mediaPlayer = mediaPlayer;
                // Seeks to seekPoint before starting, which is 0 on the first load.
                videoView.seekTo(seekPoint);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                rtHomeFragment.switchPager();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener and a failed video does not switch the pager through it.
                return true;
            }
        });

        if (image != null && image.getVideo_url() != null) {
            videoView.setVideoURI(Uri.parse(image.getVideo_url()));
        }

        // Schedules a pager switch 2 seconds after the view is built when the page is shown,
        // independent of playback.
        if (isVisibleToUser) {
            switchPager(2);
        }
    }

    public void switchPager(int timeIntervalInSec) {
        // Removes any pending switch first, so at most one runnable from this fragment is queued.
        cancelSwitch();
        runnable = new Runnable() {
            @Override
            public void run() {
                rtHomeFragment.switchPager();
            }
        };
        handler = new Handler();
        // Delay in milliseconds, e.g. 2 seconds becomes 2000.
        handler.postDelayed(runnable, timeIntervalInSec * 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("", "setUserVisibleHint: " + isVisibleToUser );
        this.isVisibleToUser = isVisibleToUser;
        try {
            // videoView can still be null when the hint comes before onCreateView; pauseVideo and
            // resumeVideo check for that.
            if (!isVisibleToUser) {
                pauseVideo();
                cancelSwitch();
            }else {
                resumeVideo();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pauseVideo() {
        try {
            if (videoView != null) {
                seekPoint = videoView.getCurrentPosition();
                videoView.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resumeVideo() {
        try {
            if (videoView != null) {
                // Re-checks visibility so a call while the page is hidden neither plays nor
                // schedules a switch.
                if (isVisibleToUser) {
                    videoView.seekTo(seekPoint);
                    videoView.start();
                    switchPager(2);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cancelSwitch() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the pending switch so rtHomeFragment.switchPager is not called after the view is
        // gone.
        cancelSwitch();
        super.onDestroyView();
    }
}
