/*
 * Declares a BroadcastReceiver whose onReceive returns without reading the context or the intent.
 */
package com.brivonex.topon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
