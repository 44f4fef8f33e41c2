/*
 * Loads llwconfig.json from the app assets and spreads it over the SDK settings. The commonlib
 * object overwrites LLWConfig's static fields. Most other sections go to setValue, which for each
 * key k finds com.brivonex.<sdk>.IDDefine, calls its static getInstance and then its
 * set<k>(String) method by reflection. getConfigJson calls only the commonlib, umeng, identity,
 * wechat, topon and bugly setters; the other set...Config methods take effect only when a caller
 * passes them an object. Errors are printed and swallowed, so a bad section or key is skipped
 * while the rest still apply.
 */
package com.brivonex.game;

import android.content.Context;
import android.util.Log;

import com.brivonex.config.LLWConfig;
import com.brivonex.utils.AppUtils;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    private static Config _instance = null;
    public static Config getInstance(){
        if (_instance == null){
            _instance = new Config();
        }
        return _instance;
    }

    private static String TAG = "ricardo";

    public void getConfigJson(Context context){
        // If the text is not a valid JSON object the constructor throws, and no section is
        // applied.
        String configStr = AppUtils.getInstance().getAssetText(context, "llwconfig.json");
        try {
            JSONObject obj = new JSONObject(configStr);
            // optJSONObject yields null for an absent or non-object section, and each setter
            // returns early on null, so the sections are independent.
            setCommonLibConfig(obj.optJSONObject("commonlib"));
            setUmengConfig(obj.optJSONObject("umeng"));
            setIdentityConfig(obj.optJSONObject("identity"));
            setWechatConfig(obj.optJSONObject("wechat"));

            setToponConfig(obj.optJSONObject("topon"));

            setBuglyConfig(obj.optJSONObject("bugly"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing object keeps every default, and a missing array keeps its default list.
     */
    public void setCommonLibConfig(JSONObject obj){
        if (obj == null){
            return;
        }
        try {
            // An absent key rebuilds the current array, so the setter gets the same values. A key
            // that is present but is not an array throws and jumps to the catch. That leaves this
            // field and every later field unchanged, while earlier arrays are already replaced.
            JSONArray adsArr = obj.has("Ads") ? obj.getJSONArray("Ads") : new JSONArray(LLWConfig.Ads);
            String[] ads = new String[adsArr.length()];
            for (int i = 0;i < adsArr.length();i ++){
                // Elements are turned into text, so [1, true] becomes {"1", "true"}.
                ads[i] = adsArr.get(i).toString();
            }
            LLWConfig.getInstance().setAds(ads);
            JSONArray AnalyticsArr = obj.has("Analytics") ? obj.getJSONArray("Analytics") : new JSONArray(LLWConfig.Analytics);
            String[] Analytics = new String[AnalyticsArr.length()];
            for (int i = 0;i < AnalyticsArr.length();i ++){
                Analytics[i] = AnalyticsArr.get(i).toString();
            }
            LLWConfig.getInstance().setAnalytics(Analytics);
            JSONArray AccountsArr = obj.has("Accounts") ? obj.getJSONArray("Accounts") : new JSONArray(LLWConfig.Accounts);
            String[] Accounts = new String[AccountsArr.length()];
            for (int i = 0;i < AccountsArr.length();i ++){
                Accounts[i] = AccountsArr.get(i).toString();
            }
            LLWConfig.getInstance().setAccounts(Accounts);
            JSONArray MarketsArr = obj.has("Markets") ? obj.getJSONArray("Markets") : new JSONArray(LLWConfig.Markets);
            String[] Markets = new String[MarketsArr.length()];
            for (int i = 0;i < MarketsArr.length();i ++){
                Markets[i] = MarketsArr.get(i).toString();
            }
            LLWConfig.getInstance().setMarkets(Markets);
            JSONArray OthersArr = obj.has("Others") ? obj.getJSONArray("Others") : new JSONArray(LLWConfig.Others);
            String[] Others = new String[OthersArr.length()];
            for (int i = 0;i < OthersArr.length();i ++){
                Others[i] = OthersArr.get(i).toString();
            }
            LLWConfig.getInstance().setOthers(Others);
            // Unlike the arrays, these use optString and optInt, so a missing key writes "" or 0
            // over the default; for example, an object without GAMEID sets it to 0. SPLASHSWITCH
            // is not read by this method.
            LLWConfig.getInstance().setCHANNELID(obj.optString("CHANNELID"));
            LLWConfig.getInstance().setGAMEID(obj.optInt("GAMEID"));
            LLWConfig.getInstance().setVERSION(obj.optInt("VERSION"));
            LLWConfig.getInstance().setPLATTYPE(obj.optInt("PLATTYPE"));

            // Only true is applied, so the file can switch guest login on but cannot switch off a
            // value that is already true.
            boolean guestLogin = obj.optBoolean("GuestLogin");
            if (guestLogin){
                LLWConfig.getInstance().setGuestLogin(guestLogin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so the identity section read by getConfigJson has no effect.
     */
    public void setIdentityConfig(JSONObject obj){

    }

    // Calls set<key>(value) on the SDK's IDDefine for every key in the object
    private void setValue(JSONObject obj,String sdkName){
        if (obj == null){
            return;
        }
        // Keys are used as written, case included: {"AppKey": 123} leads to setAppKey("123"),
        // because optString turns any value into text. A key with no matching public one-String
        // setter fails in invoke, is logged, and the loop moves on to the next key.
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = obj.optString(key);
            Class[] clsParamTypes = { String.class };
            Object [] params = {value};
            invoke(sdkName,"set" + key,clsParamTypes,params);
        }
    }

    public void setUmengConfig(JSONObject obj){
        setValue(obj,"umeng");
    }

    public void setInfoReportConfig(JSONObject obj){

    }
    public void setXiaomiConfig(JSONObject obj){
        setValue(obj,"xiaomi");
    }

    public void setTalkingConfig(JSONObject obj){
        setValue(obj,"talking");
    }

    public void setWechatConfig(JSONObject obj){
        setValue(obj,"wechat");
    }

    public void setGameThree(JSONObject obj){
        setValue(obj,"gamethree");
    }

    public void setToponConfig(JSONObject obj){
        setValue(obj,"topon");
    }

    public void setMeizuConfig(JSONObject obj){
        setValue(obj,"meizu");
    }

    public void setToutiaoConfig(JSONObject obj){
        setValue(obj,"toutiao");
    }

    public void setTtmarketConfig(JSONObject obj){
        setValue(obj,"ttmarket");
    }

    public void setGdtConfig(JSONObject obj){
        setValue(obj,"gdt");
    }

    public void setApiMarketConfig(JSONObject obj){
        setValue(obj,"apimarket");
    }

    public void setBuglyConfig(JSONObject obj){
        setValue(obj,"bugly");
    }
    public void setKsmarketConfig(JSONObject obj){
        setValue(obj,"ksmarket");
    }
    public void setTrackingioConfig(JSONObject obj){ setValue(obj,"trackingiosdk");}
    public void setTtgameConfig(JSONObject obj){ setValue(obj,"ttgame");}
    public void setOppoConfig(JSONObject obj){ setValue(obj,"oppo");}
    public void setVivoConfig(JSONObject obj){ setValue(obj,"vivo");}
    /**
     * For "umeng" this yields com.brivonex.umeng.IDDefine, which is why LLWConfig's names must
     * match package segments. A class that cannot be loaded gives null, so callers skip that SDK.
     */
    public Class<?> getSDKClass(String sdkName){
        String className = String.format("com.brivonex.%s.IDDefine",sdkName);
        Class<?> objClass = null;
        try {
            objClass = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objClass;
    }
    /**
     * getInstance must be a public static no-argument method, since the class object is passed to
     * it as the receiver.
     */
    public Object invoke(String SDKName,String methodName,Class<?>[] clsParamTypes,Object [] paramobj){
        Object retObj = null;
        Class<?> objClass = getSDKClass(SDKName);
        if (objClass == null)
            return null;
        try {
            Method getInstance = objClass.getMethod("getInstance");
            Object obj = getInstance.invoke(objClass);
            // When both arrays are set it looks up a typed method, and when both are null a
            // no-argument one. If one is null and the other is set, nothing is called and null is
            // returned.
            if (clsParamTypes != null && paramobj != null) {
                Method method = objClass.getMethod(methodName, clsParamTypes);
                retObj = method.invoke(obj, paramobj);
            } else if (clsParamTypes == null && paramobj == null){
                Method method = objClass.getMethod(methodName);
                retObj = method.invoke(obj);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        }
        // Holds the called method's result, or null when the class, method or call failed.
        return retObj;
    }

}
