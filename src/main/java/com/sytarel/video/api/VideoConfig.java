/*
 * Holds the mute switch, false until setMute(true).
 */
package com.sytarel.video.api;

/** 播放页的设置 */
public class VideoConfig {
    private boolean mute;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
