// Stand-in for the TopOn SDK's banner view: loadAd is answered on the main looper with loaded,
// then shown (the ad drawn in the view), or with failed; destroy removes the ad.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdNetwork;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = ATAdNetwork.loadError(placementId);
        ATAdNetwork.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onBannerFailed(error);
            } else {
                TextView ad = new TextView(getContext());
                ad.setText("广告 " + placementId);
                removeAllViews();
                addView(ad);
                listener.onBannerLoaded();
                listener.onBannerShow(ATAdNetwork.adInfo(placementId));
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
