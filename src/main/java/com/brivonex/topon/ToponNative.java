/*
 * Shows one native ad through the AnyThink SDK inside a container supplied by the caller. The
 * class is a process-wide singleton and acts as its own load, event and dislike listener.
 * loadNative must run first: it records the activity, creates or detaches the reusable
 * ATNativeAdView and starts an asynchronous request, and onNativeAdLoaded then renders the result
 * into that view. showNative attaches the view to a container and positions that container. A
 * click or the close button clears mAdLoaded and requests a replacement ad, and hideNative
 * requests one only while that flag is clear. Impressions and clicks are forwarded to ReportAd.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.brivonex.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToponNative extends ATNativeDislikeListener implements ATNativeNetworkListener, ATNativeEventListener {
    ViewGroup mViewGroup;
    ATNativeAdView atNativeAdView;
    RadioGroup mRadioGroup;
    ATNative[] upArapuNatives = new ATNative[1];
    NativeAd mNativeAd;
    Activity mActivity;
    private static ToponNative _instance = null;
    /**
     * True once a loaded ad has been rendered into atNativeAdView; cleared on click or close, and
     * hideNative uses it to decide whether to fetch a replacement.
     */
    private boolean mAdLoaded = false;
    ATNative atNatives;
    /**
     * Pixel size captured in loadNative and reused by showNative for the top margin, so showNative
     * depends on a prior loadNative call.
     */
    int screenWidth, screenHeight;
    double parentHeight = 0.1;






    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static ToponNative getInstance() {
        if (_instance == null) {
            _instance = new ToponNative();
        }
        return _instance;
    }

    public void loadNative(Activity activity, String adId) {

        mActivity = activity;
        // The view is reused across loads; it is first detached from any previous parent because a
        // View can have only one parent, and the later addView in showNative would otherwise throw
        // IllegalStateException.
        if (atNativeAdView==null){
            atNativeAdView= new ATNativeAdView(activity);
        }else{
            ViewGroup parent = (ViewGroup) atNativeAdView.getParent();
            if (parent != null) {
                parent.removeView(atNativeAdView);
            }

        }

        // Each call builds a new ATNative with this as the network listener, so onNativeAdLoaded
        // reads the ad from the latest request.
        atNatives = new ATNative(activity, adId, this);

        // Local size parameters for the native ad request
        Map<String, Object> localParams = new HashMap<>();

        // Example: on a 1080x2340 screen key_width is 1080, and screenHeight 2340 later gives
        // showNative a top margin of (int)(2340*0.3) = 702 px.
        screenWidth = AppUtils.getInstance().getScreenSize(mActivity, AppUtils.WIDTH);
        screenHeight = AppUtils.getInstance().getScreenSize(mActivity, AppUtils.HEIGHT);
        localParams.put("key_width", screenWidth);
        localParams.put("key_height", 0);
        localParams.put("tt_image_height", 0);
        localParams.put("gdtad_height", -2);
        atNatives.setLocalExtra(localParams);
        // Asynchronous; the outcome arrives in onNativeAdLoaded or onNativeAdLoadFail.
        atNatives.makeAdRequest();


    }

    public void showNative(ViewGroup parent, String params) {
        // Emptying the previous container detaches atNativeAdView from it before the view is added
        // to the new one.
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.VISIBLE);
            if (mViewGroup.getChildCount() > 0) {
                mViewGroup.removeAllViews();
            }
        }
        mViewGroup = parent;

        // Requires loadNative to have run; otherwise atNativeAdView is null.
        mViewGroup.addView(atNativeAdView);
        mViewGroup.bringToFront();
        atNativeAdView.setVisibility(View.VISIBLE);
        mViewGroup.setVisibility(View.VISIBLE);

        // params is expected to be JSON with a numeric "y"; an empty string skips parsing, a parse
        // error only logs and leaves parentHeight at its previous value (0.1 initially), and a
        // null params throws.
        if (!params.isEmpty()) {
            try {
                JSONObject json = new JSONObject(params);
                parentHeight = json.getDouble("y");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The layout params class must match the type of the container's parent. Both branches
        // center the container horizontally and push it down by 30% of the screen height; for any
        // other parent type the existing layout params are kept.
        if (mViewGroup.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, (int) (screenHeight * 0.3), 0, 0);
            mViewGroup.setLayoutParams(layoutParams);
        }

        if (mViewGroup.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, (int) (screenHeight * 0.3), 0, 0);
            mViewGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides the container without detaching it. When no ad is currently loaded (after a click or
     * close), it also empties the container and requests a new ad. Requires an earlier loadNative,
     * or atNatives is null.
     */
    public void hideNative() {

        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.GONE);
            if (!mAdLoaded) {
                mViewGroup.removeAllViews();
                atNatives.makeAdRequest();
            }
        }
    }

    /**
     * Registers this class for dislike and ad events, then renders into the shared view with
     * NativeAdRender2. A null ad leaves mAdLoaded unchanged.
     */
    @Override
    public void onNativeAdLoaded() {
        Log.d("devlog", "onNativeAdLoaded");
        NativeAd nativeAd = atNatives.getNativeAd();
        if (nativeAd != null) {
            mAdLoaded = true;
            nativeAd.setDislikeCallbackListener(this);
            nativeAd.setNativeEventListener(this);
            //添加渲染
            nativeAd.renderAdView(atNativeAdView, new NativeAdRender2(mActivity));
            nativeAd.prepare(atNativeAdView);


        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        Log.d("devlog", "onNativeAdLoadFail：" + adError.getFullErrorInfo()+adError.getCode()+adError.getDesc());
    }

    @Override
    public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {

        // Forwards the network firm id and the ad source id of the shown ad.
        ReportAd.getInstance().reportAdShow(entity.getNetworkFirmId(),entity.getAdsourceId());
    }

    @Override
    public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
        Log.d("devlog", "nativeadclicked"+entity.getNetworkFirmId());
        // The clicked ad counts as used: the flag is cleared and a replacement is requested at
        // once, while the current view stays attached.
        mAdLoaded=false;
        atNatives.makeAdRequest();
        ReportAd.getInstance().reportAdClick(entity.getNetworkFirmId(),entity.getAdsourceId());
    }

    @Override
    public void onAdVideoStart(ATNativeAdView view) {

    }

    @Override
    public void onAdVideoEnd(ATNativeAdView view) {

    }

    @Override
    public void onAdVideoProgress(ATNativeAdView view, int progress) {

    }

    /**
     * Requires showNative to have set mViewGroup. Clearing the container removes the ad view; the
     * new request refills it through onNativeAdLoaded.
     */
    @Override
    public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
        Log.d("devlog", "onAdCloseButtonClick");
        mAdLoaded=false;
        mViewGroup.removeAllViews();
        atNatives.makeAdRequest();

    }
}
