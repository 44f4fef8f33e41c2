package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.Logger;
import com.mbridge.msdk.widget.BaseClickListener;

final class MBMediaView$11 extends BaseClickListener {
    final MBMediaView mediaView;

    MBMediaView$11(MBMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    protected final void handleClick(View view) {
        try {
            // Every branch below runs inside one try, so any Throwable from the player or the
            // access helpers is only logged and the click is dropped.
            if (!this.mediaView.isFullScreen) {
                MBMediaView.access$7800(this.mediaView);
            }
            this.mediaView.playerView.showSoundIndicator(true);
            this.mediaView.playerView.showProgressView(true);
            if (this.mediaView.allowFullScreen && !this.mediaView.isFullScreen && (this.mediaView.fullScreenView == null || this.mediaView.fullScreenView.getParent() == null)) {
                // A click while the half-screen loader shows or playback is stopped does nothing,
                // so full screen is entered only from a playing video.
                if (this.mediaView.playerView.halfLoadingViewisVisible() || !this.mediaView.playerView.isPlaying()) {
                    Logger.log("MBMediaView", "is loading or no playing return;");
                    return;
                }
                MBMediaView.access$7900(this.mediaView);
            } else if (this.mediaView.isFullScreen) {
                Logger.log("MBMediaView", "fullScreenShowUI");
                MBMediaView.access$8000(this.mediaView);
            } else {
                // Falls back to the clicked view's context when no host context is set.
                if (this.mediaView.hostContext != null) {
                    MBMediaView.access$5200(this.mediaView, this.mediaView.hostContext);
                } else {
                    MBMediaView.access$5200(this.mediaView, view.getContext());
                }
                Logger.notice("MBMediaView", "不允许全屏 跳gp");
            }
        } catch (Throwable e) {
            Logger.log("MBMediaView", e.getMessage(), e);
        }
    }
}
