/*
 * Runs Config.getConfigJson before SDKMgr.appOnCreate, so modules get appOnCreate after it.
 */
package com.brivonex.game;

import android.app.Application;

import com.brivonex.base.SDKMgr;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config.getInstance().getConfigJson(this);
        SDKMgr.getInstance().appOnCreate(this);
    }
}
