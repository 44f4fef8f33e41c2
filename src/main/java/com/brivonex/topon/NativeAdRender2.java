/*
 * Fills native ad views for the anythink SDK: createView inflates native_ad_item, and renderAdView
 * then sets the title, description and button texts from the ad.
 */
package com.brivonex.topon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.CustomNativeAd;

/**
 * 原生广告渲染: the ad's title, text and button text go into native_ad_item.
 */
public class NativeAdRender2 implements ATNativeAdRenderer<CustomNativeAd> {
    /**
     * The constructor's context, used for inflating in place of the context that createView
     * receives.
     */
    private Context mContext;

    public NativeAdRender2(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Inflates with no parent, so the caller that adds the view supplies its layout params.
        return LayoutInflater.from(mContext).inflate(R.layout.native_ad_item, null);
    }

    /**
     * Expects a view from createView, since it looks up the three ids there; a view lacking one
     * gives null and throws NullPointerException.
     */
    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        ((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.native_ad_desc)).setText(ad.getDescriptionText());
        ((Button) view.findViewById(R.id.native_ad_install_btn)).setText(ad.getCallToActionText());
    }
}
