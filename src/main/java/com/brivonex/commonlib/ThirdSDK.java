/*
 * Its static getInstance and init(Context) have the shape SDKMgr looks up. init writes a JSON
 * object holding the UUID from AppUtils as openid and guest set to true.
 */
package com.brivonex.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivonex.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录: stores a guest account under userInfo/responseInfo, the key WXEntryActivity fills,
 * when no login is stored yet.
 */
public class ThirdSDK {
    private static ThirdSDK _instance = null;
    public static ThirdSDK getInstance(){
        if (_instance == null){
            _instance = new ThirdSDK();
        }
        return _instance;
    }

    public void init(Context context){
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Any stored value, guest or real login, returns here, so the guest record is written only
        // once.
        if (!sp.getString("responseInfo", "").isEmpty()){
            return;
        }
        try {
            JSONObject guest = new JSONObject();
            // The cast needs an Activity; SDKMgr.init passes one, and a plain Context would throw
            // ClassCastException.
            guest.put("openid", AppUtils.getInstance().getUUID((Activity) context));
            guest.put("guest", true);
            // commit writes synchronously, so the value is stored by the time init returns.
            sp.edit().putString("responseInfo", guest.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
