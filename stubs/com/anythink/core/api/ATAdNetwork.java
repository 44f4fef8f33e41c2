// Stand-in for the TopOn ad network: what every ad format of the stand-in shares. Callbacks come
// on the main looper, as the SDK's do.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

public class ATAdNetwork {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        HANDLER.post(r);
    }

    /** null when a load for this placement can be served, else why not */
    public static AdError loadError(String placementId) {
        // Loads here fail only for these two causes, while the SDK also fails on no fill or
        // network errors.
        if (!ATSDK.inited) return new AdError("2001", "SDK not initialized");
        if (placementId == null || placementId.isEmpty()) return new AdError("3001", "placement id is empty");
        return null;
    }

    public static ATAdInfo adInfo(String placementId) {
        return new ATAdInfo(placementId);
    }
}
