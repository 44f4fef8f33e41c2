/*
 * Holds one TopOn interstitial that must be loaded with loadFullscreen before showFullscreen is
 * called. showFullscreen shows it when it is ready; otherwise it starts a new load. The listener
 * reports outcomes to the latest callback, and each close starts a reload so a later show can find
 * an ad ready.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.brivonex.commonlib.LLWApi;

import org.json.JSONObject;

/**
 * Singleton interstitial. Its caller is notified with 1 when the ad closes and with -1 on a video
 * error or when no ad is ready. A load failure does not notify the caller.
 */
public class ToponFullscreen implements ATInterstitialListener {
    private static ToponFullscreen _instance = null;
    private ATInterstitial mFullscreen;//定义插屏广告对象
    private ATInterstitial mInterstitialAd;//定义插屏广告对象
    private LLWApi.LLWCallback mCallback;
    private String adid;
    
    public static ToponFullscreen getInstance()
    {
    	if (_instance==null)
    	{
    		_instance = new ToponFullscreen();
    	}
    	return _instance;
    }
    //加载插屏广告
    public void loadFullscreen(Activity activity, final String fullscreenId)
    {
    	// Each call replaces the ad object. The listener is attached before load so that this
    	// instance receives its load events.
    	mFullscreen = new ATInterstitial(activity, fullscreenId);
        mFullscreen.setAdListener(this);
    	mFullscreen.load();
        
    }
    //调出插屏广告
    public void showFullscreen(Activity activity, String id, LLWApi.LLWCallback callback)
    {
    	// Kept for the close and video-error callbacks, which report to whichever caller showed
    	// last.
    	mCallback = callback;
        adid = id;
        // When the ad is not ready, a load starts, nothing is shown and the caller gets -1 at once.
        if (mFullscreen.isAdReady()){
        	mFullscreen.show(activity);
        }else{
        	mFullscreen.load();
        	if (mCallback != null){
        		mCallback.onFinished(-1, new JSONObject());
        	}
        }
    }
    @Override
	public void onInterstitialAdClicked(ATAdInfo adInfo) {
    	Log.d("adtrace", "onInterstitialAdClicked");
		// Clicks go to ReportAd only; the caller is not told.
		ReportAd.getInstance().reportAdClick(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}
	@Override
	public void onInterstitialAdClose(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdClose");
		if (mCallback != null){
    		mCallback.onFinished(1, new JSONObject());
    	}
		// Reloading right after the close report gives the next showFullscreen a chance to find an
		// ad ready.
		mFullscreen.load();
	}
	@Override
	public void onInterstitialAdLoadFail(AdError adError) {
		Log.d("adtrace", "onInterstitialAdLoadFail");
	}
	@Override
	public void onInterstitialAdLoaded() {
		Log.d("adtrace", "onInterstitialAdLoaded");
	}
	@Override
	public void onInterstitialAdShow(ATAdInfo adInfo) {
		Log.d("adtrace", "onFullscreenAdShow"+adInfo.getNetworkFirmId());
		// Shows go to ReportAd with their network and ad source ids.
		ReportAd.getInstance().reportAdShow(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}
	@Override
	public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdVideoEnd");
	}
	@Override
	public void onInterstitialAdVideoError(AdError adError) {
		Log.d("adtrace", "onInterstitialAdVideoError");
		if (mCallback != null){
    		mCallback.onFinished(-1, new JSONObject());
    	}
	}
	@Override
	public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
		Log.d("adtrace", "onFullscreenAdVideoStart"+adInfo.getNetworkFirmId());
	}
	
}
