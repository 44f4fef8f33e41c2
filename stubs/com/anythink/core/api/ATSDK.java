// Stand-in for the TopOn (AnyThink) ad SDK, which no registry here serves: init and the
// integration calls only; the ad classes beside it serve ads made on this device.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    static boolean inited;

    public static void init(Context context, String appId, String appKey) {
        inited = appId != null && !appId.isEmpty();
    }

    public static void integrationChecking(Context context) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }
}
