/*
 * Keeps the application context from init; isInit reports whether init has run, and getContext
 * returns null before that. Storing getApplicationContext keeps no Activity alive.
 */
package com.sytarel.core.common;

import android.content.Context;

/** 宿主应用在 Application.onCreate 里调用 init */
public final class SDKInitManager {
    private static SDKInitManager instance;
    private Context context;

    public static synchronized SDKInitManager getInstance() {
        if (instance == null) instance = new SDKInitManager();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInit() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }
}
