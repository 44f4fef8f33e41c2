/*
 * Uses a bare FrameLayout as its content and passes each lifecycle step to SDKMgr. It calls
 * SDKMgr.onCreate before init, so mContext already holds this Activity when modules initialize.
 */
package com.brivonex.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.brivonex.base.SDKMgr;

/**
 * 游戏主界面: the engine draws into the full-screen FrameLayout, which also holds the ad
 * containers; the lifecycle goes to SDKMgr.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        SDKMgr.getInstance().onCreate(this);
        // Runs on every creation of the activity, so modules get init again when the activity is
        // recreated.
        SDKMgr.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKMgr.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKMgr.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, so modules see onDestroy after the activity's own teardown.
        SDKMgr.getInstance().onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Modules see the key first; the default handling, such as back finishing the activity,
        // runs only when no module returned true.
        return SDKMgr.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
