/*
 * Sends each call from the game on to SDK modules by reflection: allSDKs merges the five LLWConfig
 * name lists, getSDK turns a name into a module instance, and invoke finds a method by exact name
 * and parameter types and calls it. Lifecycle calls reach every listed module, ad calls reach only
 * LLWConfig.Ads, and initMarketSDK reaches only Markets.
 */
package com.brivonex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivonex.commonlib.LLWApi;
import com.brivonex.config.LLWConfig;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hands the game's calls to the SDK modules named in LLWConfig. Each module is
 * com.brivonex.<name>.ThirdSDK.getInstance(); a name with no such class is skipped, and a call is
 * made only on modules that have a method of that name and parameters.
 */
public class SDKMgr {
    private static SDKMgr _instance = null;
    public static SDKMgr getInstance(){
        if (_instance == null){
            _instance = new SDKMgr();
        }
        return _instance;
    }

    private static String TAG = "ricardo";
    /**
     * appOnCreate sets this to the Application and onCreate replaces it with the Activity;
     * checkNetConnected needs one of the two to have run.
     */
    private Context mContext;

    /**
     * Keeps the order Ads, Analytics, Accounts, Markets, Others. The LinkedHashSet drops a
     * repeated name at its later place, so a module listed in both Ads and Markets gets each
     * lifecycle call once.
     */
    private String[] allSDKs(){
        Set<String> names = new LinkedHashSet<>();
        for (String[] list : new String[][]{LLWConfig.Ads, LLWConfig.Analytics, LLWConfig.Accounts, LLWConfig.Markets, LLWConfig.Others}){
            for (String name : list){
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * For example, "commonlib" gives com.brivonex.commonlib.ThirdSDK. Any exception from the class
     * lookup or from getInstance, a static method called with a null target, yields null.
     */
    private Object getSDK(String sdkName){
        try {
            Class<?> objClass = Class.forName(String.format("com.brivonex.%s.ThirdSDK", sdkName));
            return objClass.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls methodName on each module in sdkNames that has it; returns true when any returned true.
     */
    public boolean invoke(String[] sdkNames, String methodName, Class<?>[] clsParamTypes, Object... paramobj){
        // Void methods return null, and any result that is not Boolean.TRUE counts as false.
        boolean handled = false;
        for (String sdkName : sdkNames){
            Object sdk = getSDK(sdkName);
            if (sdk == null) continue;
            Method method;
            try {
                // getMethod needs a public method with exactly these parameter types, so a module
                // that declares init(Activity) is not found when Context.class is asked for.
                method = sdk.getClass().getMethod(methodName, clsParamTypes);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                // The |= keeps the loop going after a true result, so every module still gets the
                // call; results false, true, false give true.
                handled |= Boolean.TRUE.equals(method.invoke(sdk, paramobj));
            } catch (Exception e) {
                // A failure inside one module is logged here, and the modules after it still run.
                Log.e(TAG, sdkName + "." + methodName, e);
            }
        }
        return handled;
    }

    public void appOnCreate(Application application){
        mContext = application;
        invoke(allSDKs(), "appOnCreate", new Class[]{Application.class}, application);
    }

    public void onCreate(Activity activity){
        mContext = activity;
        invoke(allSDKs(), "onCreate", new Class[]{Activity.class}, activity);
    }

    public void init(Activity activity){
        // The Activity goes under a Context signature; commonlib's ThirdSDK.init casts it back to
        // Activity.
        invoke(allSDKs(), "init", new Class[]{Context.class}, activity);
    }

    public void initMarketSDK(Activity activity){
        // Runs init again, on Markets modules only; when both are called, those modules get init
        // from init(Activity) as well.
        invoke(LLWConfig.Markets, "init", new Class[]{Context.class}, activity);
    }

    public void onResume(Activity activity){
        invoke(allSDKs(), "onResume", new Class[]{Activity.class}, activity);
    }

    public void onPause(Activity activity){
        invoke(allSDKs(), "onPause", new Class[]{Activity.class}, activity);
    }

    public void onDestroy(Activity activity){
        invoke(allSDKs(), "onDestroy", new Class[]{Activity.class}, activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // int.class and the array classes must match the module's declared types exactly; asking
        // for Integer.class would miss the method.
        invoke(allSDKs(), "onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, requestCode, permissions, grantResults);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // True when any module consumed the key; GameActivity then skips its default key handling.
        return invoke(allSDKs(), "onKeyDown", new Class[]{int.class, KeyEvent.class}, keyCode, event);
    }

    public void showBanner(LLWApi.LLWCallback callback, ViewGroup bannerAdPlaceId, String adPlace){
        invoke(LLWConfig.Ads, "showBanner", new Class[]{LLWApi.LLWCallback.class, ViewGroup.class, String.class}, callback, bannerAdPlaceId, adPlace);
    }

    public void hideBanner(){
        invoke(LLWConfig.Ads, "hideBanner", new Class[]{});
    }

    public void showInter(String adType){
        invoke(LLWConfig.Ads, "showInter", new Class[]{String.class}, adType);
    }

    public void showVideo(LLWApi.LLWCallback callback, String adType){
        invoke(LLWConfig.Ads, "showVideo", new Class[]{LLWApi.LLWCallback.class, String.class}, callback, adType);
    }

    public void showNative(LLWApi.LLWCallback callback, ViewGroup nativePlace, String adType){
        invoke(LLWConfig.Ads, "showNative", new Class[]{LLWApi.LLWCallback.class, ViewGroup.class, String.class}, callback, nativePlace, adType);
    }

    public void hideNative(){
        invoke(LLWConfig.Ads, "hideNative", new Class[]{});
    }

    public void showFullScreen(LLWApi.LLWCallback callback, String adType){
        invoke(LLWConfig.Ads, "showFullScreen", new Class[]{LLWApi.LLWCallback.class, String.class}, callback, adType);
    }

    /**
     * 检查网络，未连接时提示
     */
    public boolean checkNetConnected(){
        // Throws NullPointerException if neither appOnCreate nor onCreate has set mContext.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected){
            Toast.makeText(mContext, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
