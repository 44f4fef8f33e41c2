/*
 * Runs the launch screen: it gates the app on a one-time user-agreement dialog, asks for the
 * phone-state permission, then loads a splash ad through the AT ad SDK and moves on when the ad
 * ends, fails or times out. Two private SharedPreferences files carry state across launches:
 * "userAgreementResult" records that the agreement was accepted, and "request"/"permission"
 * records that loadAd has run, which onAdLoaded, goToMainActivity and ThirdSDK.showVideo read. The
 * activity is the listener of its own splash ad. The canJump and hasHandleJump fields hold the
 * final jump back while the activity is paused and let it run at most once.
 */
package com.brivonex.topon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATInitManager;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.brivonex.base.SDKMgr;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.config.LLWConfig;
import com.brivonex.utils.AppUtils;
import com.brivonex.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity implements ATSplashAdListener {

    /**
     * Log tag for every log call in this class except the text dump in readxy, which uses its own
     * tag.
     */
    private static String TAG = "kestrel";

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points here; onAdLoaded shows the ad with it and the denial dialog's cancel button
     * uses it for its toast.
     */
    public static Activity mActivity;

    private ATSplashAd splashAd;
    /**
     * Picks which raw text readxy loads: true for the user agreement, false for the privacy terms.
     */
    private boolean isUser = true;
    FrameLayout container;
    ImageView ivClose;
    TextView tv_toast, tv_ys, tv_xy;
    TextView user_title, user_intimity;
    WebView webContent;
    CheckBox checkBox;
    Button ok, cancel;
    View dialogView, dialogApView;
    Dialog dialog;
    Dialog dialogAp;
    LLWApi.LLWCallback mCallback;


    /**
     * Request code for the app-settings screen opened from the denial dialog; onActivityResult
     * matches on it.
     */
    public static final int REQUESTCODE = 2;
    /**
     * Only ever set, to true, in loadAd, just before it is written to the "request" preferences.
     */
    boolean isPermission = false;
    /**
     * Two-state toggle for the agreement dialog's cancel button: 0 means the normal label with the
     * warning hidden, 1 means the warning shown and the other label; each tap flips it.
     */
    int flag = 0;
    /**
     * Request code for the READ_PHONE_STATE request in doRequestPermission, checked in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONREQUESTCODE = 100;

    /**
     * Built anew in each loadAd call from the IDDefine ids and handed to the ATSplashAd
     * constructor.
     */
    ATMediationRequestInfo atMediationRequestInfo = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);
        mActivity = this;
        container = this.findViewById(R.id.splash_ad_container);
        SharedPreferences UserAgreementResult = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
        // Defaults to false, so a first launch or cleared app data shows the agreement dialog;
        // once true, the ad loads straight away without going through doRequestPermission.
        boolean result = UserAgreementResult.getBoolean("userAgreementResult", false);
        if (result) {
            loadAd();
        } else {
            // Already on the main thread here, so runOnUiThread builds the dialog immediately.
            runOnUiThread(() -> alertUserAgreement());
        }
    }

    /**
     * 请求权限
     */
    public void doRequestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0才用动态权限
            SDKMgr.getInstance().initMarketSDK(this);
            guestLogin();
            loadAd();

            return;
        }
        // Asks only for READ_PHONE_STATE; the answer arrives in onRequestPermissionsResult under
        // code 100, where a grant leads to loadAd.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONREQUESTCODE);
        } else {

            //添加申请权限返回后的调用
            SDKMgr.getInstance().initMarketSDK(this);
            guestLogin();
            loadAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded before the request-code check, so SDKMgr sees every result whatever its code.
        SDKMgr.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (requestCode == PERMISSIONREQUESTCODE) {
            // An empty grantResults, as from an interrupted request, falls to the else branch,
            // whose loop then finds nothing, so no dialog appears and nothing else happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限请求成功
                Log.d(TAG, "onRequestPermissionsResult: 用户同意授权");
                loadAd();

            } else {
                Log.d(TAG, "onRequestPermissionsResult: 用户拒绝授权");
                // 权限请求失败
                for (int i = 0; i < grantResults.length; i++) {
                    // Handles the first denied entry and returns, so at most one dialog is shown
                    // per result.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        new AlertDialog.Builder(this).setCancelable(false)
                                .setMessage("\r\n获取相关权限失败,将导致部分功能无法正常使用，需要到设置页面手动授权")
                                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ********打开应用设置页手动授权*******/
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                        intent.setData(uri);
                                        // The return from settings arrives in onActivityResult
                                        // with REQUESTCODE.
                                        startActivityForResult(intent, REQUESTCODE);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mActivity, "权限获取失败", Toast.LENGTH_SHORT).show();
                                // Starts the same package-name action intent that goToMainActivity
                                // uses and closes this screen, so declining still moves on, just
                                // without the permission.
                                Intent intent = new Intent()
                                        .setAction(getPackageName());
                                startActivity(intent);
                                finish();
                            }
                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).show();
                        return;
                    }
                }
            }
        }
    }

    public void loadAd() {
        isPermission = true;
        SharedPreferences grant = getSharedPreferences("request", MODE_PRIVATE);
        SharedPreferences.Editor edit = grant.edit();
        // Clears the whole "request" file and stores permission=true with commit, which writes
        // synchronously, so the reads in onAdLoaded and goToMainActivity see it; the onCreate path
        // also reaches here, so the flag marks that loadAd ran rather than a checked grant.
        edit.clear();
        edit.putBoolean("permission", isPermission);
        edit.commit();
        // The container's size also feeds the key_width and key_height extras below.
        layoutParams = container.getLayoutParams();
        TTATInitManager.getInstance().setIsOpenDirectDownload(false);
        atMediationRequestInfo = new TTATRequestInfo(IDDefine.APPID, IDDefine.SLOTID, IDDefine.personalized_template);
        atMediationRequestInfo.setAdSourceId(IDDefine.ADSOURCEID);

         AppUtils.getInstance().getOAID();
         SDKMgr.getInstance().initMarketSDK(this);
        guestLogin();
        //创建开屏对象
        splashAd = new ATSplashAd(this, IDDefine.SplashID,atMediationRequestInfo, this, 5000);
        //为开屏广告设置宽高，穿山甲/广点通等使用
        Map<String, Object> extra = new HashMap<>();
        extra.put("key_width", layoutParams.width);
        extra.put("key_height", layoutParams.height);
        splashAd.setLocalExtra(extra);

        // A cached ad is shown at once; otherwise loading starts and onAdLoaded shows the ad when
        // it arrives before the timeout.
        if (splashAd.isAdReady()) {
            Log.d(TAG, "SplashAd is ready to show.");
            //展示开屏广告，container 是ViewGroup, 用来展示广告view
            splashAd.show(this, container);
        } else {
            Log.d(TAG, "SplashAd isn't ready to show, start to request.");
            //加载广告
            splashAd.loadAd();
        }



        //开屏各渠道认为单独的代码位，需要通过此方法传入本地Map参数
        ATSplashAd.checkSplashDefaultConfigList(SplashActivity.this, IDDefine.ADSOURCEID, extra);
    }
    /**
     * Filled by loadAd from the container and used only there.
     */
    ViewGroup.LayoutParams layoutParams;

    /**
     * 从设置页返回后重新请求权限
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings re-runs the whole permission flow.
        if (requestCode == REQUESTCODE) {
            doRequestPermission(this);
        }
    }

    /**
     * False until the first onResume and again after each onPause; goToMainActivity only navigates
     * while it is true, and otherwise sets it and leaves the jump to the next onResume.
     */
    boolean canJump;

    /**
     * The fully qualified name calls the commonlib ThirdSDK, not the class of that name in this
     * package, and only when LLWConfig.GuestLogin is on.
     */
    private void guestLogin() {
        //游客登录
        if (LLWConfig.GuestLogin) {
            com.brivonex.commonlib.ThirdSDK.getInstance().init(this);
        }
    }

    /**
     * Builds both dialogs on each call: the agreement dialog with checkbox and buttons, and a
     * reader dialog for the two texts. Neither can be cancelled, and the cancel button only
     * toggles, so the agreement dialog closes only through OK with the box checked.
     */
    private void alertUserAgreement() {

        // 动态显示用户隐私条款
        dialog = new Dialog(this, R.style.native_insert_dialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null);
        dialogAp = new Dialog(this, R.style.native_insert_dialog);
        dialogApView = LayoutInflater.from(this).inflate(R.layout.dialog_user_intimity, null);


        user_title = dialogApView.findViewById(R.id.user_intimity_title);
        user_intimity = dialogApView.findViewById(R.id.user_intimity_content);

        ivClose = dialogApView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAp.dismiss();
            }
        });

        checkBox = dialogView.findViewById(R.id.cb_check);
        tv_xy = dialogView.findViewById(R.id.tv_xy);
        tv_ys = dialogView.findViewById(R.id.tv_ys);
        ok = dialogView.findViewById(R.id.ok_btn);
        tv_toast = dialogView.findViewById(R.id.tv_toast);
        cancel = dialogView.findViewById(R.id.cancel_btn);

        tv_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUser = true;
                userAgreement();

            }
        });
        tv_ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUser = false;
                userPrivacy();

            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box also opens the privacy text; unchecking does nothing.
                if (checkBox.isChecked()) {
                    userPrivacy();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves acceptance with apply, which writes asynchronously, then starts the
                // permission flow; the next launch's onCreate reads this flag to skip the dialog.
                if (checkBox.isChecked()) {
                    SharedPreferences UserAgreementResult = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
                    SharedPreferences.Editor edit = UserAgreementResult.edit();
                    edit.putBoolean("userAgreementResult", true);
                    edit.apply();
                    doRequestPermission(SplashActivity.this);
                    dialog.dismiss();
                } else {
                    ToastUtils.getInstance(SplashActivity.this).showShortToast("请先同意用户协议和隐私条款");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never closes the dialog; each tap only swaps between states 0 and 1.
                switch (flag) {
                    case 0:
                        flag = 1;
                        tv_toast.setVisibility(View.VISIBLE);
                        cancel.setText("再想想");
                        break;
                    case 1:

                        flag = 0;
                        tv_toast.setVisibility(View.GONE);
                        cancel.setText("不同意");
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Sets isUser before readxy so the agreement file is loaded; the same reader dialog and view
     * serve both texts.
     */
    private void userAgreement() {
        isUser = true;
        user_title.setText("用户服务协议");
        user_intimity.setText(readxy());

        dialogAp.setContentView(dialogApView);
        dialogAp.setCancelable(false);
        dialogAp.show();
    }

    private void userPrivacy() {
        isUser = false;
        user_title.setText("用户隐私条款");
        user_intimity.setText(readxy());
        dialogAp.setCancelable(false);
        dialogAp.setContentView(dialogApView);
        dialogAp.show();
    }

    /**
     * Reads the raw resource chosen by isUser as UTF-8, adding "\r\n" after every line including
     * the last, so a file of lines "a" and "b" yields "a\r\nb\r\n". On an IOException any partial
     * text is dropped and "" is returned.
     */
    private String readxy() {
        String result = "";
        if (isUser) {
            try {
                InputStream is = getResources().openRawResource(R.raw.useragreement);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\r\n");
                }
                reader.close();
                result = builder.toString();
                Log.i("str", result);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                InputStream is = getResources().openRawResource(R.raw.privacy);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\r\n");
                }
                reader.close();
                result = builder.toString();
                Log.i("str", result);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        // A load that completes after the timeout only logs, because onAdLoadTimeout has already
        // handled the move on.
        if (!isTimeout) {
            SharedPreferences getCheck = getSharedPreferences("request", Context.MODE_PRIVATE);
            boolean check = getCheck.getBoolean("permission", false);
            // Shows only once loadAd has written the permission flag.
            if(check){
                splashAd.show(mActivity, container);
            }
        } else {
            Log.d(TAG, "onAdLoaded isTimeout");
        }
    }

    @Override
    public void onAdLoadTimeout() {
        Log.d(TAG, "SplashAd load timeout");
        // Timeout leaves the splash the same way a dismiss does.
        goToMainActivity();
    }

    @Override
    public void onNoAdError(AdError error) {
        Log.d(TAG, "onNoAdError:" + error.getFullErrorInfo());
        // No fill also leaves the splash instead of retrying.
        goToMainActivity();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        Log.d(TAG, "onAdShow" + atAdInfo.getNetworkFirmId());
        // Reports each impression with the network firm id and ad source id.
        ReportAd.getInstance().reportAdShow(atAdInfo.getNetworkFirmId(),atAdInfo.getAdsourceId());
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        Log.d(TAG, "onAdClick");
        // Reports clicks with the same two ids as impressions.
        ReportAd.getInstance().reportAdClick(atAdInfo.getNetworkFirmId(),atAdInfo.getAdsourceId());

    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd atSplashEyeAd) {
        // If the user is on the ad's landing page, the activity is paused, so the jump waits for
        // the next onResume.
        goToMainActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the ad is clicked, the landing page opens, onPause clears canJump, the dismiss
        // callback sets it back, and on return this check sends the user on.
        if (canJump) {
            goToMainActivity();

        }

        // Set after the check, so the first resume never jumps by itself.
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    /**
     * Set by the first goToMainActivity call that passes the canJump check; later calls return
     * early.
     */
    boolean hasHandleJump = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            // Releases the splash ad through the SDK's own method.
            splashAd.onDestory();
        }
        // Leaves mActivity alone if a newer instance has already replaced it.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    private void goToMainActivity() {
        if (!canJump) {
            canJump = true;
            return;
        }
        // Only the first call that gets here jumps.
        if (hasHandleJump) {
            return;
        }
        hasHandleJump = true;
        SharedPreferences getCheck = getSharedPreferences("request", Context.MODE_PRIVATE);
        boolean check = getCheck.getBoolean("permission", false);
        // With the flag set, opens the activity for the package-name action and finishes; without
        // it, an accepted agreement restarts the permission flow instead of leaving.
        if(check){

            startActivity(new Intent().setAction(getPackageName()));
            finish();
        }else {
            SharedPreferences UserAgreementResult = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
            boolean result = UserAgreementResult.getBoolean("userAgreementResult", false);
            if(result){
                doRequestPermission(this);
            }

        }




    }

    /**
     * Empty body swallows the back key, so the splash cannot be left that way.
     */
    @Override
    public void onBackPressed() {

    }
}
