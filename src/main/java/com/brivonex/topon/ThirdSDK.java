/*
 * Adapts the AT ad SDK to the app's BaseSDK and AdSDK interfaces: appOnCreate sets up the SDK and
 * helper libraries for the process, init preloads the ad formats, and the show, load and hide
 * calls resolve a placement id and hand it to the matching Topon singleton. Placement ids come
 * from AppUtils.getAdId with an IDDefine id as default. The static mActivity is the context for
 * the ad calls, so init or onCreate must run before any show or load call. showVideo also depends
 * on the "request" preference that SplashActivity.loadAd writes.
 */
package com.brivonex.topon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.anythink.core.api.ATSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.brivonex.base.AdSDK;
import com.brivonex.base.BaseSDK;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.utils.AppUtils;

public class ThirdSDK implements BaseSDK, AdSDK {
    /**
     * Set by init and onCreate; ad calls use whichever activity was stored last.
     */
    public static Activity mActivity;

    public String TAG = "kestrel";

    private static ThirdSDK _instance = null;

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static ThirdSDK getInstance() {
        if (_instance == null) {
            _instance = new ThirdSDK();
        }
        return _instance;
    }

    MyInstalledReceiver installedReceiver;


    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public void init(Context context) {

        // The cast requires an Activity context. Preloads in order: interstitial, the VideoIDOther
        // video only when IDDefine.WELFARE is set, the VideoIDRedbag video, native, fullscreen.
        mActivity = (Activity) context;
        ToponInter.getInstance().loadInter(mActivity, IDDefine.InterID);
        if (IDDefine.WELFARE) {
            ToponVideo.getInstance().loadVideo(mActivity, IDDefine.VideoIDOther);
        }
        ToponVideo.getInstance().loadVideo(mActivity, IDDefine.VideoIDRedbag);

        ToponNative.getInstance().loadNative(mActivity, IDDefine.NativeID);

        ToponFullscreen.getInstance().loadFullscreen(mActivity,IDDefine.FullScreenID);
    }


    /**
     * 显示banner
     */
    @Override
    public void showBanner(LLWApi.LLWCallback callback, ViewGroup bannerAdPlaceId, String adPlace) {
        String defBannerId = IDDefine.BANNERID;
        String LLWBannerId = AppUtils.getInstance().getAdId(adPlace, "adid", defBannerId);
        // The placement's own id, or the default when its lookup gave none. The same applies in
        // loadBanner, showInter, showVideo and showFullScreen.
        String bannerId = LLWBannerId.isEmpty() ? defBannerId : LLWBannerId;
        ToponBanner.getInstance().showBanner(bannerAdPlaceId, mActivity, bannerId);
    }

    @Override
    public void hideBanner() {
        ToponBanner.getInstance().hideBanner();
    }


    /**
     * Plain pass-through to showBanner.
     */
    public void showBanner2(LLWApi.LLWCallback callback, ViewGroup bannerAdPlaceId, String adType) {
        showBanner(callback, bannerAdPlaceId, adType);
    }

    /**
     * Plain pass-through to hideBanner.
     */
    public void hideBanner2() {
        hideBanner();
    }

    public void loadBanner(ViewGroup bannerAdPlaceId, String adType) {
        String defBannerId = IDDefine.BANNERID;
        String LLWBannerId = AppUtils.getInstance().getAdId(adType, "adid", defBannerId);
        String bannerId = LLWBannerId.isEmpty() ? defBannerId : LLWBannerId;
        // Comma-separated ids are loaded one by one into the same container: "a,b" gives two
        // loadBanner calls, "a" gives one with the whole id.
        String []split=bannerId.split(",");
        if(split.length>1){
            for (int i = 0; i < split.length; i++) {
                ToponBanner.getInstance().loadBanner(bannerAdPlaceId,mActivity,split[i]);
            }
        }else {
            ToponBanner.getInstance().loadBanner(bannerAdPlaceId,mActivity, bannerId);

        }

    }

    /**
     * 显示插屏广告
     */
    @Override
    public void showInter(String adType) {
        String defInterId = IDDefine.InterID;
        String LLWInterId = AppUtils.getInstance().getAdId(adType, "adid", defInterId);
        String interId = LLWInterId.isEmpty() ? defInterId : LLWInterId;
        // The interstitial is shown with no callback.
        ToponInter.getInstance().showInter(mActivity, interId, null);
    }

    /**
     * 激励视频
     */
    @Override
    public void showVideo(LLWApi.LLWCallback callback, String adType) {

        // Without the flag that SplashActivity.loadAd writes, only a toast is shown and the
        // callback is never called.
        SharedPreferences getCheck = mActivity.getSharedPreferences("request", Context.MODE_PRIVATE);
        boolean check = getCheck.getBoolean("permission", false);
        if(!check){
            Toast.makeText(mActivity,"缺少权限，请前往设置授予权限并重新登录",Toast.LENGTH_SHORT).show();
            return;
        }
        String defVideoId = IDDefine.VideoIDRedbag;
        String LLWVideoId = AppUtils.getInstance().getAdId(adType, "adid", defVideoId);
        String videoId = LLWVideoId.isEmpty() ? defVideoId : LLWVideoId;
        ToponVideo.getInstance().showVideo(mActivity, videoId, callback);
    }

    /**
     * 原生广告
     */
    @Override
    public void showNative(LLWApi.LLWCallback callback, ViewGroup nativePlace, String adType) {
        // Unlike the other show calls, the raw adType goes to ToponNative with no id lookup, and
        // the callback is unused.
        ToponNative.getInstance().showNative(nativePlace, adType);
    }

    @Override
    public void responseNative(String imei) {

    }

    @Override
    public void hideNative() {
        ToponNative.getInstance().hideNative();
    }

    /**
     * 全屏
     */
    @Override
    public void showFullScreen(LLWApi.LLWCallback callback, String adType) {
        String defFullscreenId = IDDefine.FullScreenID;
        String LLWFullscreenId = AppUtils.getInstance().getAdId(adType, "adid", defFullscreenId);
        String FullscreenId = LLWFullscreenId.isEmpty() ? defFullscreenId : LLWFullscreenId;
        ToponFullscreen.getInstance().showFullscreen(mActivity, FullscreenId, callback);
    }


    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
    }


    @Override
    public void onPause(Activity activity) {


    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the banner is torn down here; the other formats get no cleanup call.
        ToponBanner.getInstance().onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Returns false for every key without acting on it.
        return false;
    }


    @Override
    public void appOnCreate(Application application) {


        // From Android 9 on, processes may not share one WebView data directory, so every process
        // other than the main one gets a suffix named after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Initializes the AT SDK with the app id and key before Stetho and Fresco are set up.
        ATSDK.init(application.getApplicationContext(), IDDefine.ADAPPID, IDDefine.ADAPPKEY);
        ATSDK.integrationChecking(application);
        ATSDK.setNetworkLogDebug(false); //set debug log, please set false when release.

        Stetho.initializeWithDefaults(application.getApplicationContext());

        Fresco.initialize(application.getApplicationContext());


    }

    @Override
    public void showSplash() {


    }
}
