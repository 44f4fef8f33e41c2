/*
 * Holds one TopOn interstitial, loaded by loadInter, which must run before showInter. showInter
 * shows the ad if it is ready and otherwise only starts a new load. A reload also starts after
 * each close and each video error. Shows and clicks go to ReportAd, and every event is logged,
 * with a running count of shows.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.brivonex.commonlib.LLWApi;

public class ToponInter implements ATInterstitialListener {
    private static ToponInter _instance = null;
    private ATInterstitial mFullscreen;//定义插屏广告对象
    private ATInterstitial mInterstitialAd;//定义插屏广告对象
    /**
     * Public but not changed by any code in this class.
     */
    public boolean isLoaded = false;
    private LLWApi.LLWCallback mCallback;
    private String adid;
    private int count = 0;
    
    public static ToponInter getInstance()
    {
    	if (_instance==null)
    	{
    		_instance = new ToponInter();
    	}
    	return _instance;
    }
    //加载插屏广告
    public void loadInter(Activity activity, final String interId)
    {
        // Each call replaces the ad object, and the listener is attached before load.
        mInterstitialAd = new ATInterstitial(activity, interId);
        mInterstitialAd.setAdListener(this);
    	mInterstitialAd.load();
        
    }
    //调出插屏广告
    public void showInter(Activity activity, String id, LLWApi.LLWCallback callback)
    {
    	mCallback = callback;
        adid = id;
        // When no ad is ready, nothing is shown this time; the load only prepares a later call.
        if (mInterstitialAd.isAdReady()){
        	mInterstitialAd.show(activity);
        }else{
        	mInterstitialAd.load();
        }
    }
	@Override
	public void onInterstitialAdClicked(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdClicked");
		ReportAd.getInstance().reportAdClick(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}
	@Override
	public void onInterstitialAdClose(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdClose");
		// Reload so the next showInter can find an ad ready.
		mInterstitialAd.load();
	}
	@Override
	public void onInterstitialAdLoadFail(AdError adError) {
		Log.d("adtrace", "onInterstitialAdLoadFail"+adError.getFullErrorInfo());
	}
	@Override
	public void onInterstitialAdLoaded() {
		Log.d("adtrace", "onInterstitialAdLoaded");
	}
	@Override
	public void onInterstitialAdShow(ATAdInfo adInfo) {
		// Counts shows for the lifetime of the singleton; the count appears only in the log.
		count += 1;
		Log.d("adtrace", "onInterstitialAdShow"+adInfo.getNetworkFirmId()+ "----" + count);
		ReportAd.getInstance().reportAdShow(adInfo.getNetworkFirmId(), adInfo.getAdsourceId());
	}
	@Override
	public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdVideoEnd");
	}
	@Override
	public void onInterstitialAdVideoError(AdError adError) {
		Log.d("adtrace", "onInterstitialAdVideoError");
		// After a video error, a reload starts just as it does after a close.
		mInterstitialAd.load();
	}
	@Override
	public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
		Log.d("adtrace", "onInterstitialAdVideoStart");
	}
	
	
}
