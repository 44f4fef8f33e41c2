/*
 * Lists the lifecycle calls SDKMgr forwards. The lookup needs the exact signature, so a module's
 * onCreate must take Activity and its init must take Context, or the call is skipped without
 * notice.
 */
package com.brivonex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 各SDK模块的生命周期，由SDKMgr按方法名转发
 */
public interface BaseSDK {
    void appOnCreate(Application application);
    void onCreate(Activity activity);
    void init(Context context);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onDestroy(Activity activity);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    boolean onKeyDown(int keyCode, KeyEvent event);
}
