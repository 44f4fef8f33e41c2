package com.mbridge.msdk.nativex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** An ad's media view: plays the ad's video; a click goes full screen or opens the ad's page. */
public class MBMediaView extends FrameLayout {
    boolean isFullScreen;
    boolean allowFullScreen;
    FrameLayout fullScreenView;
    Context hostContext;
    final PlayerView playerView;
    private String clickUrl;
    private TextView closeView;

    public MBMediaView(Context context) {
        super(context);
        playerView = new PlayerView(context);
        playerView.setOnClickListener(new MBMediaView$11(this));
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

    static void access$7800(MBMediaView view) {
        view.showHalfPlayer();
    }

    static void access$7900(MBMediaView view) {
        view.enterFullScreen();
    }

    static void access$8000(MBMediaView view) {
        view.fullScreenShowUI();
    }

    static void access$5200(MBMediaView view, Context context) {
        view.openClickUrl(context);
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
            fullScreenView.addView(closeView, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        closeView.setVisibility(GONE);
        movePlayer(fullScreenView);
        ((ViewGroup) getRootView()).addView(fullScreenView, -1, -1);
        isFullScreen = true;
    }

    private void fullScreenShowUI() {
        closeView.setVisibility(VISIBLE);
        closeView.bringToFront();
    }

    private void exitFullScreen() {
        ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
        movePlayer(this);
        isFullScreen = false;
    }

    private void movePlayer(ViewGroup to) {
        int position = playerView.videoView.getCurrentPosition();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        to.addView(playerView, 0, new LayoutParams(-1, -1));
        playerView.videoView.seekTo(position);
        playerView.videoView.start();
    }

    private void openClickUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
