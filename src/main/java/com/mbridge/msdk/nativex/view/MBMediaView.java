/*
 * Wraps a PlayerView and keeps the state that click handling reads: isFullScreen, allowFullScreen
 * and fullScreenView. Entering full screen moves the player into a lazily built black FrameLayout
 * on the root view, and exitFullScreen moves it back; movePlayer carries the playback position
 * across each move. The setters for video, click URL, full-screen permission and host context
 * should run before a click relies on them.
 */
package com.mbridge.msdk.nativex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.foundation.tools.Logger;
import com.mbridge.msdk.widget.BaseClickListener;

/** An ad's media view: plays the ad's video; a click goes full screen or opens the ad's page. */
public class MBMediaView extends FrameLayout {
    /**
     * enterFullScreen sets it and exitFullScreen clears it; the click listener chooses its branch
     * by it.
     */
    boolean isFullScreen;
    boolean allowFullScreen;
    /**
     * Built on the first enterFullScreen and reused after that; it has a parent only while
     * attached to the root view.
     */
    FrameLayout fullScreenView;
    /**
     * When set, the click URL opens with this context instead of the clicked view's.
     */
    Context hostContext;
    final PlayerView playerView;
    private String clickUrl;
    private TextView closeView;

    public MBMediaView(Context context) {
        super(context);
        playerView = new PlayerView(context);
        playerView.setOnClickListener(new PlayerClickListener(this));
        // -1 is MATCH_PARENT, so the player fills this view.
        addView(playerView, new LayoutParams(-1, -1));
    }

    public void setVideo(String path) {
        playerView.setVideo(path);
    }

    public void setClickUrl(String url) {
        clickUrl = url;
    }

    public void setAllowFullScreen(boolean allow) {
        allowFullScreen = allow;
    }

    public void setHostContext(Context context) {
        hostContext = context;
    }

    private void showHalfPlayer() {
        playerView.bringToFront();
    }

    // the player moves into a view over the whole window (the root of this view) and plays on
    private void enterFullScreen() {
        if (fullScreenView == null) {
            fullScreenView = new FrameLayout(getContext());
            fullScreenView.setBackgroundColor(Color.BLACK);
            closeView = new TextView(getContext());
            closeView.setText("关闭");
            closeView.setTextColor(Color.WHITE);
            closeView.setOnClickListener(v -> exitFullScreen());
            // -2 is WRAP_CONTENT, so the close label takes its text size in the top end corner.
            fullScreenView.addView(closeView, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        // Hidden on each entry; it shows only after a later click calls fullScreenShowUI.
        closeView.setVisibility(GONE);
        // movePlayer adds the player at index 0, below the close label that was added earlier.
        movePlayer(fullScreenView);
        ((ViewGroup) getRootView()).addView(fullScreenView, -1, -1);
        isFullScreen = true;
    }

    private void fullScreenShowUI() {
        // A click on the shown label runs exitFullScreen.
        closeView.setVisibility(VISIBLE);
        closeView.bringToFront();
    }

    private void exitFullScreen() {
        ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
        // Re-adds the player at index 0 of this view and resumes from the same position.
        movePlayer(this);
        isFullScreen = false;
    }

    private void movePlayer(ViewGroup to) {
        // The position is read before detaching and restored by seekTo after re-adding; for
        // example, 12000 ms in stays 12000 ms.
        int position = playerView.videoView.getCurrentPosition();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        to.addView(playerView, 0, new LayoutParams(-1, -1));
        playerView.videoView.seekTo(position);
        // start runs after every move, so the video plays even if it was paused before.
        playerView.videoView.start();
    }

    private void openClickUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // the player's click: full screen, the full-screen UI, or the ad's page when full screen is not allowed
    private static final class PlayerClickListener extends BaseClickListener {
        /**
         * Holds the media view so this static class can reach its package fields and private
         * methods.
         */
        final MBMediaView mediaView;

        PlayerClickListener(MBMediaView mediaView) {
            this.mediaView = mediaView;
        }

        @Override
        protected final void handleClick(View view) {
            try {
                // Every branch below runs inside one try, so any Throwable from the player or the
                // media view is only logged and the click is dropped.
                if (!this.mediaView.isFullScreen) {
                    // Runs on every click made outside full screen, before a branch is chosen.
                    this.mediaView.showHalfPlayer();
                }
                // Both indicators show on every click, whatever branch follows; showProgressView
                // samples the position at this moment.
                this.mediaView.playerView.showSoundIndicator(true);
                this.mediaView.playerView.showProgressView(true);
                // Passes when full screen is allowed, not yet entered, and fullScreenView is
                // absent or detached; for example, true, false and null pass.
                if (this.mediaView.allowFullScreen && !this.mediaView.isFullScreen && (this.mediaView.fullScreenView == null || this.mediaView.fullScreenView.getParent() == null)) {
                    // While the loader shows or the video is paused, the click only shows the
                    // indicators and does not fall back to the URL.
                    if (this.mediaView.playerView.halfLoadingViewisVisible() || !this.mediaView.playerView.isPlaying()) {
                        Logger.log("MBMediaView", "is loading or no playing return;");
                        return;
                    }
                    this.mediaView.enterFullScreen();
                } else if (this.mediaView.isFullScreen) {
                    // Reached whenever the view is already full screen, whatever allowFullScreen
                    // holds.
                    Logger.log("MBMediaView", "fullScreenShowUI");
                    this.mediaView.fullScreenShowUI();
                } else {
                    // Reached when full screen is not allowed, or when it is allowed but
                    // fullScreenView is still attached.
                    if (this.mediaView.hostContext != null) {
                        this.mediaView.openClickUrl(this.mediaView.hostContext);
                    } else {
                        this.mediaView.openClickUrl(view.getContext());
                    }
                    Logger.notice("MBMediaView", "不允许全屏 跳gp");
                }
            } catch (Throwable e) {
                Logger.log("MBMediaView", e.getMessage(), e);
            }
        }
    }
}
