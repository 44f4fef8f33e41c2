/*
 * Receives the result of a WeChat login and turns the authorization code into stored user info.
 * onCreate hands the launching intent to the WeChat SDK, which calls back onResp. A successful
 * SendAuth response passes its code to getUserInfo(String), which shows a non-cancelable spinner,
 * asks the game portal server for user data over OkHttp, and writes that data with the device IMEI
 * into the private "userInfo" preferences. Any other response, and any network failure, simply
 * closes the activity. getAccessToken and the two-argument getUserInfo form a second chain that
 * asks WeChat's own OAuth endpoints and stores the raw profile under the same key.
 */
package com.brivonex.cpaqmxxxzqb.wxapi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brivonex.base.SDKMgr;
import com.brivonex.config.LLWConfig;
import com.brivonex.wechat.IDDefine;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "ricardo";
    private IWXAPI iwxapi;
    private ProgressBar progressBar;
    private String openid,unionid;

    private ProgressDialog mProgressDialog;
    /**
     * Set only in createProgressDialog and read by the portal callback for getIMEI, so the dialog
     * must be created before any request is sent, as getUserInfo(String) does.
     */
    private WXEntryActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IDDefine here is the wechat package's class. Config.setWechatConfig fills it by calling
        // its set<key> methods, so the app id comes from llwconfig.json only if that ran before
        // this activity started.
        iwxapi = WXAPIFactory.createWXAPI(this, IDDefine.WxAppId, false);
        iwxapi.handleIntent(getIntent(), this);
    }

    private void createProgressDialog(){
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    /**
     * Incoming requests are ignored and, unlike in onResp, they do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String code;
        // Only a successful SendAuth response keeps the activity open. Denial, cancel and every
        // other code fall through to default and finish at once.
        if (baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    code = ((SendAuth.Resp) baseResp).code;
                    // The request is queued asynchronously, so the network check below runs before
                    // any reply arrives.
                    getUserInfo(code);
                    SDKMgr.getInstance().checkNetConnected();
                    Log.d(TAG, code);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Below API 21 it checks READ_PHONE_STATE (0 means granted) and reads getDeviceId; from API 21
     * on it calls getImei by reflection. Any exception is printed and the empty string is
     * returned.
     */
    public String getIMEI(Context context) {
        String imei = "";
        try {
            int version = Build.VERSION.SDK_INT;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (version < 21) {
                int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck != 0) {
                    return "";
                }
                imei = tm.getDeviceId();
            } else {
                Method method = tm.getClass().getMethod("getImei");
                imei = (String) method.invoke(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Callbacks run on an OkHttp background thread, and both end by finishing the activity. Only a
     * reply that contains a data object overwrites the stored responseInfo.
     */
    private void getUserInfo(String code) {

        createProgressDialog();

        // With the default config the query becomes
        // ?gameId=33011&channelId=android.mycs&code=<code>, and the code is appended as given,
        // without URL encoding.
        StringBuffer sb = new StringBuffer();
        sb.append("https://www.gameportal.example/weixin/userInfo");
        sb.append("?gameId=");
        sb.append(LLWConfig.GAMEID);
        sb.append("&channelId=");
        sb.append(LLWConfig.CHANNELID);
        sb.append("&code=");
        sb.append(code);

        Log.d(TAG, sb.toString());

        //1，实例化okhttpclient 实体类
        OkHttpClient okHttpClient = new OkHttpClient();
        //2，实例化请求 url
        Request request = new Request.Builder()
                .url(sb.toString())
                .get()
                .build();
        //3，生成创建 call 对象
        Call call = okHttpClient.newCall(request);
        //4，异步请求数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error page reaches the JSON
                // parse and is dropped there.
                String responseUserInfo = response.body().string();
                Log.d(TAG, "onResponse: " + responseUserInfo);
                String imei = "0";
                // Below API 23 the stored imei is the literal "0"; from API 23 on, only getIMEI's
                // reflective branch can run.
                if (Build.VERSION.SDK_INT >= 23){
                    imei = getIMEI(mContext);
                    Log.d(TAG, "imei:" + imei);
                }
                Log.d("fan123", "onResponse: " + responseUserInfo);
                try {
                    SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();

                    // A reply without "data" throws JSONException here, so nothing is stored.
                    JSONObject data = new JSONObject(responseUserInfo).getJSONObject("data");
                    // putOpt skips a null value, so if getIMEI returns null the stored object has
                    // no imei key.
                    data.putOpt("imei",imei);
                    edit.putString("responseInfo", data.toString());
                    edit.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finish();
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Exchanges the code at WeChat's OAuth endpoint for an access token and openid, using the app
     * id and secret from the wechat IDDefine. It then chains to getUserInfo(String, String) from
     * inside the callback.
     */
    private void getAccessToken(String code) {

        createProgressDialog();

        StringBuffer sb = new StringBuffer();
        sb.append("https://api.weixin.qq.com/sns/oauth2/access_token");
        sb.append("?appid=");
        sb.append(IDDefine.WxAppId);
        sb.append("&secret=");
        sb.append(IDDefine.WxSecret);
        sb.append("&code=");
        sb.append(code);
        sb.append("&grant_type=authorization_code");

        //1，实例化okhttpclient 实体类
        OkHttpClient okHttpClient = new OkHttpClient();
        //2，实例化请求 url
        Request request = new Request.Builder()
                .url(sb.toString())
                .get()
                .build();
        //3，生成创建 call 对象
        Call call = okHttpClient.newCall(request);
        //4，异步请求数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseToken = response.body().string();
                Log.d(TAG, "onResponse: " + responseToken);
                String accessToken = null;
                openid = null;
                // If the reply lacks either field, the parse error is printed and the null values
                // are still passed on, where StringBuffer appends them as the text "null".
                try {
                    JSONObject jsonObject = new JSONObject(responseToken);
                    accessToken = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getUserInfo(accessToken, openid);
            }
        });


    }
    /**
     * Creates no dialog of its own and relies on the one getAccessToken opened. It stores WeChat's
     * raw profile JSON, without imei, under the same responseInfo key the portal path uses, so
     * readers get whichever wrote last.
     */
    private void getUserInfo(String accessToken, String openId) {
        StringBuffer sb = new StringBuffer();
        sb.append("https://api.weixin.qq.com/sns/userinfo");
        sb.append("?access_token=");
        sb.append(accessToken);
        sb.append("&openid=");
        sb.append(openId);

        //1，实例化okhttpclient 实体类
        OkHttpClient okHttpClient = new OkHttpClient();
        //2，实例化请求 url
        Request request = new Request.Builder()
                .url(sb.toString())
                .get()
                .build();
        //3，生成创建 call 对象
        Call call = okHttpClient.newCall(request);
        //4，异步请求数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseInfo = response.body().string();
                Log.d("fan123", "onResponse: " + responseInfo);
                SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("responseInfo", responseInfo);
                edit.commit();

                finish();
                mProgressDialog.dismiss();
            }
        });
    }
}
