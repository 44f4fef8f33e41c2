/*
 * Base full-screen player. onCreate asks the subclass for the ad and its config, then builds a
 * black frame: a VideoView fills it and a close label sits at the top end. It then starts the ad's
 * video path and reports the showing. Playback completion calls onCompleted. Both the close label
 * and the back key call onClosed and then finish. Subclasses supply the ad, the config and the
 * hooks from their manager's held state.
 */
package com.sytarel.video.uiv2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytarel.core.common.entry.AdEx;
import com.sytarel.video.api.VideoConfig;

/** 全屏播放广告的视频文件, 右上角一个关闭按钮; 展示、播完、关闭交给子类 */
public abstract class VideoPlayerActivity extends Activity {
    /**
     * If this returns null, the activity finishes without building any view.
     */
    protected abstract AdEx getAd();

    protected abstract VideoConfig getConfig();

    protected abstract void onShown();

    /**
     * This is empty by default, so a subclass with nothing to do at the end of playback need not
     * override it.
     */
    protected void onCompleted() {
    }

    protected abstract void onClosed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdEx ad = getAd();
        if (ad == null) {
            finish();
            // The return stops onCreate before any view exists, so neither the show hook nor the
            // close hook runs.
            return;
        }
        // The config may be null; the mute check below guards against that.
        final VideoConfig config = getConfig();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setPadding(32, 32, 32, 32);
        // This routes through onBackPressed so the label and the back key share one close path.
        close.setOnClickListener(v -> onBackPressed());
        root.addView(close, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Volume can only be set once the MediaPlayer is prepared. Setting 0 for both channels
        // mutes the video.
        video.setOnPreparedListener(mp -> {
            if (config != null && config.isMute()) mp.setVolume(0f, 0f);
        });
        video.setOnCompletionListener(mp -> onCompleted());
        video.setVideoPath(ad.getVideoPath());
        video.start();
        // The show is reported as soon as playback is requested, before the video is prepared.
        onShown();
    }

    /** 返回键同关闭按钮: 告知关闭后结束 */
    @Override
    public void onBackPressed() {
        // onClosed runs before finish, so the listener hears about the close while the activity is
        // still alive.
        onClosed();
        finish();
    }
}
