/*
 * Device and app helper singleton. It supplies identifiers (Android ID, a persisted UUID, IMEI
 * with an Android ID fallback, OAID via the MSA SDK), screen size and dp/px conversion, ad-id
 * lookup from JSON config, asset and HTTP reading, a public IP lookup and a reflective getter
 * call. initOAID and initIp fill mOaid and mIp asynchronously, so getOAID and getIp return null
 * until their callbacks have run. The Android ID is cached after the first read.
 */
package com.brivonex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AppUtils {

    public static Activity mActivity;


    Button ok, cancel;
    TextView tv_xy, tv_ys, user_title, user_intimity;
    CheckBox checkBox;
    private boolean isUser = true;
    /**
     * Preferences file name and key under which getUUID persists its generated id.
     */
    private String SPNAME = "commonlib";
    private String SPUUID = "uuid";
    private String mAndroidId;
    private static AppUtils _instance = null;
    private String mIp;
    private String mOaid;
    public static final int PERMISSIONREQUESTCODE = 100;
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    public static AppUtils getInstance() {
        if (_instance == null) {
            _instance = new AppUtils();
        }
        return _instance;
    }

    /**
     * Cached after the first lookup; later calls ignore the context argument.
     */
    public String getAndroidId(Context activity) {
        if (mAndroidId == null) {
            mAndroidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAndroidId;

    }

    /**
     * A non-empty initValue must be JSON. A missing key or bad JSON returns "" rather than
     * defaultID, which is used only when initValue is empty. Example: initValue {"video":"abc"}
     * with idName "banner" returns "". A null initValue throws.
     */
    public String getAdId(String initValue, String idName, String defaultID) {
        String id = "";
        if (!initValue.isEmpty()) {
            try {
                JSONObject json = new JSONObject(initValue);
                id = json.getString(idName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
        return defaultID;
    }

    /**
     * Generates and persists a random UUID on first use; commit writes synchronously, so later
     * calls return the same value until app data is cleared. Example: a stored "1f2e..." returns
     * "uuid1f2e...".
     */
    public String getUUID(Activity activity) {
        String uuid = activity.getSharedPreferences(SPNAME, Context.MODE_PRIVATE).getString(SPUUID, "");
        if (uuid.length() <= 0) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = activity.getSharedPreferences(SPNAME, Context.MODE_PRIVATE).edit();
            editor.putString(SPUUID, uuid);
            editor.commit();
        }
        return String.format("uuid%s", uuid);
    }




    /**
     * Blocking network read, so it must run off the Android main thread. An HTTP error status
     * makes getInputStream throw an IOException that propagates, and disconnect runs on every
     * path.
     */
    public byte[] getFile(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(4000);
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
            byte[] readByte = new byte[2048];
            int len = 0;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(readByte)) != -1) {
                byteArrayOutput.write(readByte, 0, len);
            }
            inputStream.close();
            return byteArrayOutput.toByteArray();
        } finally {
            conn.disconnect();
        }

    }


    /**
     * 获取属性值
     *
     * @param fieldName
     * @param o
     * @return
     */
    public Object getFieldValueByName(String fieldName, Object o) {
        try {
            // Example: "userName" becomes "getUserName". An empty name fails in substring, and a
            // missing public no-arg getter fails in getMethod; both are caught and return null.
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            return method.invoke(o);
        } catch (Exception e) {
            Log.e("devlog", e.toString());
            return null;
        }
    }

    /**
     * Returns 0 for any code other than WIDTH or HEIGHT.
     */
    public int getScreenSize(Activity activity, int showWidthOrHeight) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        if (showWidthOrHeight == WIDTH) {
            return w;
        } else if (showWidthOrHeight == HEIGHT) {
            return h;
        } else {
            Log.e("devlog", "type数值不符合!");
            return 0;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int Dp2Px(int dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int Px2Dp(int pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 101 px at density 2 gives 50.5 + 0.5 = 51 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns "undefined" if reading the device id throws, including a SecurityException without
     * phone-state permission. An empty id falls back to the Android ID. deviceId is assigned
     * before the reflective per-slot calls, so a failure in those calls still returns the id
     * already read.
     */
    public String getImei(Activity activity) {
        String deviceId = "undefined";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            Method method_getDeviceIdGemini = telephonyManager.getClass().getMethod("getDeviceId",
                    int.class);
            deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            Log.d("devlog", "imei:" + deviceId);
            String imei1 = (String) method_getDeviceIdGemini.invoke(telephonyManager, 1);
            String imei2 = (String) method_getDeviceIdGemini.invoke(telephonyManager, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * The SDK calls the listener with the identifiers; only the OAID is kept in mOaid, and a null
     * supplier leaves it unchanged. Exceptions from InitSdk are logged only.
     */
    public void initOAID(Activity activity) {


        try {
            final IIdentifierListener listener = new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier == null) return;
                    String oaid = idSupplier.getOAID();
                    String vaid = idSupplier.getVAID();
                    String aaid = idSupplier.getAAID();
                    mOaid = oaid;
                    StringBuilder builder = new StringBuilder();
                    builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
                    builder.append("OAID: ").append(oaid).append("\n");
                    builder.append("VAID: ").append(vaid).append("\n");
                    builder.append("AAID: ").append(aaid).append("\n");
                    final String idPack = builder.toString();
                    Log.d("devlog", "apputils adidsupport " + idPack);

                    Log.d("devlog", "OnSupport: " + oaid + idSupplier );
                }
            };
            MdidSdkHelper.InitSdk(activity, true, listener);

        } catch (Exception e) {
            Log.d("devlog", String.format("oaid error: %s", e.getMessage()));
        }
    }


    public String getOAID() {
        return mOaid;
    }

    /**
     * Returns null if the asset cannot be opened or is empty.
     */
    public String getAssetText(Context context, String filename) {
        try {
            InputStream stream = context.getAssets().open(filename);
            return convertStreamToString(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String convertStreamToString(InputStream is) {
        java.util.Scanner s = null;
        String result = null;
        try {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // stream as one token; an empty stream makes hasNext false and the result null.
            s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            if (s.hasNext()) {
                result = s.next();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs asynchronously on an OkHttp thread. A failure is ignored, so mIp keeps its previous
     * value, null at first.
     */
    public void initIp() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("http://pv.sohu.com/cityjson?ie=utf-8").get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    if (result.contains("var returnCitySN =")) {
                        // Drops the first 19 characters of the body and parses the rest as JSON,
                        // keeping its "cip" field; a parse error is caught and leaves mIp
                        // unchanged.
                        JSONObject json = new JSONObject(result.substring(19, result.length()));
                        String cip = json.optString("cip");
                        Log.d("devlog", "cip: " + cip );
                        mIp = cip;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null until initIp's response has been handled.
     */
    public String getIp() {
        return mIp;
    }

    /**
     * Values come straight from android.os.Build and need no context.
     */
    public String getSystemVersion() {
        //android 版本
        return android.os.Build.VERSION.RELEASE;
    }
    public String getSystemModel() {
        return android.os.Build.MODEL;
    }

    public String getDeviceBrand() {
        //手机厂商
        return android.os.Build.BRAND;
    }


}
