/*
 * Robolectric tests of the video-ad SDK: loads store ads in an on-disk cache read through
 * AdCacheDao and VideoDatabase, a show starts a player activity and records a play, and deleting
 * an ad removes its file and rows. They also check error codes, expiry after an hour and cache
 * trimming at 50 MiB. SDK work runs on a TaskManager background thread, so each async call is
 * followed by drain() before asserting. Listener calls from both ad types land in events, and
 * init() must run before loads that are meant to succeed.
 */
package com.sytarel.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivonex.TestSupport;
import com.sytarel.core.api.AdError;
import com.sytarel.core.common.SDKInitManager;
import com.sytarel.core.common.UploadDataLevelManager;
import com.sytarel.core.common.entry.AdEx;
import com.sytarel.core.common.entry.AdListener;
import com.sytarel.core.common.utils.task.TaskManager;
import com.sytarel.video.api.interstitial.InterstitialVideoAdListener;
import com.sytarel.video.api.rewardvideo.RewardVideoAdListener;
import com.sytarel.video.internal.db.AdCacheDao;
import com.sytarel.video.internal.db.VideoDatabase;
import com.sytarel.video.internal.entity.CachedAd;
import com.sytarel.video.internal.manager.InterstitialAdManager;
import com.sytarel.video.internal.util.VideoPathUtil;
import com.sytarel.video.reward.RewardVideoAd;
import com.sytarel.video.uiv2.interstitial.InterstitialVideoActivity;
import com.sytarel.video.uiv2.reward.RewardVideoFullScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The video-ad SDK's rewarded video and interstitial video. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sytarel") // its System.currentTimeMillis then follows the looper's clock
public class VideoAdTest {
    private Application app;
    /**
     * Both listeners append here, so one test's expected order is a single string.
     */
    private final List<String> events = new ArrayList<>();

    private final RewardVideoAdListener rewardListener = new RewardVideoAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdError(AdError error) { events.add("error " + error.getCode()); }
        public void onAdShow() { events.add("show"); }
        public void onReward() { events.add("reward"); }
        public void onAdClose() { events.add("close"); }
    };
    private final InterstitialVideoAdListener interListener = new InterstitialVideoAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdError(AdError error) { events.add("error " + error.getCode()); }
        public void onAdShow() { events.add("show"); }
        public void onAdClose() { events.add("close"); }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private void init() {
        SDKInitManager.getInstance().init(app);
        // Both the SDK init and this upload level are set; loadAndShowErrors shows loads failing
        // when either is missing.
        UploadDataLevelManager.getInstance(app).setUploadDataLevel(UploadDataLevelManager.LEVEL_AD_SERVER);
    }

    /** Waits for the SDK's background thread, then runs what it posted. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskManager.getInstance().run_proxy(done::countDown);
        // The await is bounded at 10 seconds, so stuck background work fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        TestSupport.idle();
    }

    private AdCacheDao dao() {
        return AdCacheDao.getInstance(app);
    }

    private long plays(String adId) {
        // Counts play_record rows for the ad id: 1 after a show, 0 after deletion.
        return DatabaseUtils.queryNumEntries(VideoDatabase.getInstance(app).getReadableDatabase(), "play_record", "ad_id=?", new String[]{adId});
    }

    /** The player the show started: plays the ad's file; completes, then is closed by its control or by Back. */
    private void play(Class<? extends Activity> player, CachedAd ad, boolean back) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(player.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(player, intent).setup().get();
        // The player's layout has the VideoView as child 0 and the close view as child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        assertEquals(ad.getFilePath(), shadowOf(video).getVideoPath());
        // Simulating completion is what the close control and reward follow.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TextView close = (TextView) root.getChildAt(1);
        assertEquals("关闭", close.getText().toString());
        // Either Back or the close view must finish the activity.
        if (back) a.onBackPressed();
        else close.performClick();
        assertTrue(a.isFinishing());
    }

    /** The ad was recorded as played; deleting it removes its file and both rows. */
    private void assertDeletes(CachedAd ad, Runnable delete) throws InterruptedException {
        assertEquals(1, plays(ad.getId()));
        delete.run();
        drain();
        assertFalse(new File(ad.getFilePath()).exists());
        assertNull(dao().query(ad.getId()));
        assertEquals(0, plays(ad.getId()));
    }

    @Test
    public void rewardedLoadShowRewardDelete() throws Exception {
        init();
        final RewardVideoAd ad = new RewardVideoAd(app, "reward1");
        ad.setRewardListener(rewardListener);
        assertFalse(ad.isReady());
        ad.load();
        drain();
        assertTrue(ad.isReady());
        // The first cached row is the ad just loaded, kept for the file and row checks.
        final CachedAd cached = dao().queryAll().get(0);
        ad.show();
        drain();
        assertFalse(ad.isReady()); // shown, and marked played in the cache
        play(RewardVideoFullScreenActivity.class, cached, false);
        assertEquals("[loaded, show, reward, close]", events.toString());
        // The rewarded ad deletes by id through deleteCache.
        assertDeletes(cached, () -> ad.deleteCache(cached.getId()));
    }

    @Test
    public void interstitialLoadShowRemove() throws Exception {
        init();
        final InterstitialAdManager ad = new InterstitialAdManager(app, "inter1");
        ad.setListener(interListener);
        ad.load();
        drain();
        // another manager for the placement finds the loaded ad in the cache
        assertTrue(new InterstitialAdManager(app, "inter1").isReady());
        final CachedAd cached = dao().queryAll().get(0);
        ad.show();
        drain();
        assertFalse(ad.isReady());
        play(InterstitialVideoActivity.class, cached, true);
        assertEquals("[loaded, show, close]", events.toString());
        assertDeletes(cached, () -> ad.removeCachedAd(cached.getId()));
    }

    @Test
    public void loadAndShowErrors() throws Exception {
        // Each failing call adds one error in call order: load before init gives 6, load after SDK
        // init only gives 5, show when not ready gives 303.
        RewardVideoAd ad = new RewardVideoAd(app, "reward1");
        ad.setRewardListener(rewardListener);
        ad.load();
        SDKInitManager.getInstance().init(app);
        ad.load();
        ad.show();
        // The failed show starts no player.
        assertNull(shadowOf(app).getNextStartedActivity());
        init();
        InterstitialAdManager inter = new InterstitialAdManager(app, "");
        inter.setListener(interListener);
        // An empty placement id fails with 400.
        inter.load();
        drain();
        // the server answers with no ad
        Field f = InterstitialAdManager.class.getDeclaredField("adListener");
        f.setAccessible(true);
        ((AdListener) f.get(inter)).onAdLoaded(new ArrayList<>());
        assertEquals("[error 6, error 5, error 303, error 400, error 305]", events.toString());
    }

    @Test
    public void loadedAdExpiresAfterOneHour() throws Exception {
        init();
        RewardVideoAd ad = new RewardVideoAd(app, "reward1");
        ad.load();
        drain();
        // Because the SDK package is instrumented, advancing the looper advances its clock: at 59
        // minutes the ad is still ready, at 60 it is not.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertTrue(ad.isReady());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(ad.isReady());
    }

    @Test
    public void cacheOf50MbLosesItsFirstHalf() throws Exception {
        init();
        // Constructing an ad queues cache work; this first drain lets it finish before the test
        // writes files.
        new RewardVideoAd(app, "reward1");
        drain();
        File[] files = new File[5];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(VideoPathUtil.getVideoCacheDir(), i + ".mp4");
            try (RandomAccessFile f = new RandomAccessFile(files[i], "rw")) {
                // 10 << 20 is 10,485,760 bytes, so five files total 52,428,800 bytes, exactly 50
                // MiB.
                f.setLength(10 << 20);
            }
            // Each file gets a cached row for the placement, so trimming must remove rows as well
            // as files.
            dao().insert(new AdEx("ad" + i, "com.example.app", files[i].getPath()), "reward1", 94);
        }
        // One byte short of 50 MiB: the next ad's cache check keeps all five.
        new RandomAccessFile(files[4], "rw").setLength((10 << 20) - 1);
        new RewardVideoAd(app, "reward1");
        drain();
        assertEquals(5, dao().queryAll().size());
        // Back at exactly 50 MiB, the next check removes the first two rows and their files,
        // leaving ad2 to ad4.
        new RandomAccessFile(files[4], "rw").setLength(10 << 20);
        new RewardVideoAd(app, "reward1");
        drain();
        List<String> left = new ArrayList<>();
        for (CachedAd c : dao().queryAll()) left.add(c.getId());
        assertEquals("[ad2, ad3, ad4]", left.toString());
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists());
    }
}
