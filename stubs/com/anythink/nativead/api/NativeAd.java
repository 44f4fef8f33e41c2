// Stand-in for the TopOn SDK: a served native ad. renderAdView draws it with the app's renderer
// and adds the SDK's close button; prepare makes the view clickable and counts the impression.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.Button;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdNetwork;

public class NativeAd {
    private final CustomNativeAd ad;
    private final ATAdInfo info;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventListener eventListener;

    NativeAd(String placementId) {
        ad = new CustomNativeAd(placementId);
        info = ATAdNetwork.adInfo(placementId);
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(final ATNativeAdView view, ATNativeAdRenderer renderer) {
        view.removeAllViews();
        View adView = renderer.createView(view.getContext(), info.getNetworkFirmId());
        renderer.renderAdView(adView, ad);
        view.addView(adView);
        Button close = new Button(view.getContext());
        close.setText("关闭");
        close.setOnClickListener(v -> {
            if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, info);
        });
        view.addView(close);
    }

    public void prepare(final ATNativeAdView view) {
        view.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onAdClicked(view, info);
        });
        // The impression is reported at once whatever the view's visibility, while the SDK waits
        // until the ad is on screen.
        ATAdNetwork.post(() -> {
            if (eventListener != null) eventListener.onAdImpressed(view, info);
        });
    }
}
