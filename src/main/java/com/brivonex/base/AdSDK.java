/*
 * Declares the ad calls a module can answer; SDKMgr finds each one by method name and parameter
 * types through reflection, so a module gets a call without implementing this interface.
 */
package com.brivonex.base;

import android.view.ViewGroup;

import com.brivonex.commonlib.LLWApi;

/**
 * 广告模块的接口，由SDKMgr转发给Ads列表里的模块
 */
public interface AdSDK {
    void showSplash();
    void showBanner(LLWApi.LLWCallback callback, ViewGroup bannerAdPlaceId, String adPlace);
    void hideBanner();
    void showInter(String adType);
    void showVideo(LLWApi.LLWCallback callback, String adType);
    void showNative(LLWApi.LLWCallback callback, ViewGroup nativePlace, String adType);
    void responseNative(String imei);
    void hideNative();
    void showFullScreen(LLWApi.LLWCallback callback, String adType);
}
