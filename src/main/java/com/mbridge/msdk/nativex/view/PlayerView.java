/*
 * Stacks a VideoView under a sound label, a horizontal progress bar and a loading label, all
 * hidden at first. setVideo shows the loader and sets the path; once the video is prepared, the
 * loader hides and playback starts. MBMediaView reads the loader and isPlaying to decide whether a
 * click may go full screen.
 */
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

/** The media view's player: the video with a sound indicator, a progress bar and the half-screen loader. */
public class PlayerView extends FrameLayout {
    final VideoView videoView;
    private final TextView soundIndicator;
    private final ProgressBar progressView;
    private final TextView halfLoadingView;

    public PlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        // Added first, so everything added after it draws above the video.
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
        soundIndicator = word(context, "声音", Gravity.TOP | Gravity.END);
        halfLoadingView = word(context, "加载中", Gravity.CENTER);
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // -1 by -2 with BOTTOM gives a full-width bar along the bottom edge.
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(-1, -2, Gravity.BOTTOM));
        // prepared: the loader goes and the video plays
        videoView.setOnPreparedListener(mp -> {
            // Hiding the loader here lets a later click enter full screen, since MBMediaView drops
            // full-screen clicks while the loader is visible.
            halfLoadingView.setVisibility(GONE);
            videoView.start();
        });
    }

    /**
     * Creates a hidden white label and adds it at the given gravity; the order of adding sets the
     * order of drawing.
     */
    private TextView word(Context context, String text, int gravity) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        v.setVisibility(GONE);
        addView(v, new LayoutParams(-2, -2, gravity));
        return v;
    }

    void setVideo(String path) {
        // Shown again for each new video, so full screen stays blocked until that video is
        // prepared.
        halfLoadingView.setVisibility(VISIBLE);
        videoView.setVideoPath(path);
    }

    public void showSoundIndicator(boolean show) {
        soundIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void showProgressView(boolean show) {
        // Max and progress are sampled in milliseconds once per call, so the bar does not move by
        // itself; 30000 and 12000 fill 40 percent.
        progressView.setMax(videoView.getDuration());
        progressView.setProgress(videoView.getCurrentPosition());
        progressView.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean halfLoadingViewisVisible() {
        return halfLoadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }
}
