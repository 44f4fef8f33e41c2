/*
 * Shared test helpers. newProcess clears static singleton fields by reflection, so a test can
 * begin, or restart partway through, like a freshly started process. idle runs the tasks that are
 * due on the paused main looper.
 */
package com.brivonex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the singletons a new process would not have, and the main looper. */
public class TestSupport {
    /** Drops the process-wide singletons, as a new process would. */
    public static void newProcess() throws Exception {
        for (String name : new String[]{"topon.ThirdSDK", "topon.ToponBanner", "topon.ToponBanner2", "topon.ToponInter",
                "topon.ToponFullscreen", "topon.ToponVideo", "topon.ToponNative", "identity.ThirdSDK", "utils.AppUtils"}) {
            // Each class in this list keeps its singleton in a static field named _instance. A
            // missing class or field throws and fails the test.
            java.lang.reflect.Field f = Class.forName("com.brivonex." + name).getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        for (String name : new String[]{"core.common.SDKInitManager.instance", "core.common.UploadDataLevelManager.instance",
                "core.common.utils.CommonFileUtil.appCachePath", "video.internal.db.VideoDatabase.instance",
                "video.internal.db.AdCacheDao.instance", "video.internal.db.AdPlayTracker.instance"}) {
            // Each entry is a class name plus a field name, split at the last dot. For example,
            // video.internal.db.VideoDatabase.instance gives the class
            // com.sytarel.video.internal.db.VideoDatabase and the field instance.
            int dot = name.lastIndexOf('.');
            java.lang.reflect.Field f = Class.forName("com.sytarel." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            f.setAccessible(true);
            // A null target object is what reflection expects for a static field.
            f.set(null, null);
        }
    }

    public static void idle() {
        // Runs only the tasks already due. Timers further ahead need the clock moved on, as
        // idleFor does in IdentityTest.
        shadowOf(getMainLooper()).idle();
    }
}
