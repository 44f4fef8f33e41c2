/*
 * A loader reports through these: the loaded ads as base Ad values, click and close events on one
 * ad, or a load error.
 */
package com.sytarel.core.common.entry;

import com.sytarel.core.api.Ad;
import com.sytarel.core.api.AdError;

import java.util.List;

/** 加载器的回调, 在主线程 */
public interface AdListener {
    void onAdLoaded(List<Ad> list);

    void onAdClicked(Ad ad);

    void onAdClickStart(Ad ad);

    void onAdClickEnd(Ad ad);

    void onAdCloseClicked(Ad ad);

    void onLoadError(AdError adError);
}
