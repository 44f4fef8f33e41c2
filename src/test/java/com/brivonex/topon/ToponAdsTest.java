/*
 * Robolectric tests that drive the game's ad calls through SDKMgr, and directly through the
 * ToponBanner, ToponBanner2, ToponVideo and ToponFullscreen singletons, then check the views left
 * in a container, counts of "adtrace" and "devlog" log lines, and the callback codes gathered in
 * got. Each test runs TestSupport.newProcess and writes the permission flag before start() builds
 * GameActivity, so preloads see that state. Tests that need views call start() first, and call
 * idle() after async ad work before asserting. After every test, noModuleThrew fails the test if
 * SDKMgr logged an error under its tag.
 */
package com.brivonex.topon;

import static com.brivonex.TestSupport.idle;
import static org.junit.Assert.*;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdNetwork;
import com.anythink.core.api.AdError;
import com.brivonex.TestSupport;
import com.brivonex.base.SDKMgr;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.config.LLWConfig;
import com.brivonex.game.GameActivity;
import com.brivonex.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The ads the game asks for from the main activity, through SDKMgr and topon ThirdSDK. */
@RunWith(RobolectricTestRunner.class)
public class ToponAdsTest {
    /**
     * Each callback is stored as "code data", so a list of results compares as one string such as
     * "[1 {}, -1 {}]".
     */
    private final List<String> got = new ArrayList<>();
    /**
     * The same callback is passed to every call in a test, so got keeps all of that test's results
     * in arrival order.
     */
    private final LLWApi.LLWCallback cb = (code, data) -> got.add(code + " " + data);
    private final SDKMgr sdk = SDKMgr.getInstance();
    private ActivityController<GameActivity> game;
    private GameActivity act;
    private FrameLayout box;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Granted by default; videoNeedsPermissionFlag writes false again before start, so it is
        // the one test that sees the flag off.
        permission(true);
    }

    /** SDKMgr logs what a module call threw: no job may end there. */
    @After
    public void noModuleThrew() {
        // The log message is passed as the assertion text, so a failure shows what the module
        // threw.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("ricardo")) assertNotEquals(i.msg, Log.ERROR, i.type);
    }

    private void permission(boolean granted) {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("request", 0).edit().putBoolean("permission", granted).commit();
    }

    /** The game's screen (its setup preloads the ads) with an ad container in it. */
    private void start() {
        // setup() runs create, start and resume, so the ad preloads begin here; their results
        // arrive only after idle().
        game = Robolectric.buildActivity(GameActivity.class).setup();
        act = game.get();
        // The box is added under the content view so that it has parent layout params, which the
        // native test inspects.
        box = new FrameLayout(act);
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(box);
    }

    private int logs(String tag, String msg) {
        int n = 0;
        // Matches by prefix, so log lines that add details after the event name still count.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (i.msg.startsWith(msg)) n++;
        return n;
    }

    private int dp(int v) {
        // Converts dp to pixels, rounding to nearest: at density 2.0, 50 dp gives 50*2+0.5 =
        // 100.5, cast to 100.
        return (int) (v * act.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void vis(int visibility, View... views) {
        for (View v : views) assertEquals(visibility, v.getVisibility());
    }

    private static Field field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own runtime class, so the field must be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void bannerLoadsThenShowsHidesAndIsDestroyed() {
        start();
        // The first call loads the banner; after idle it is built inside the box but stays hidden,
        // with one show logged.
        sdk.showBanner(cb, box, "");
        idle();
        ViewGroup frame = (ViewGroup) box.getChildAt(0);
        ViewGroup banner = (ViewGroup) frame.getChildAt(0);
        vis(View.GONE, box, frame);
        assertEquals(1, logs("adtrace", "onBannerShow"));
        // A second call on a loaded banner makes the box and frame visible, with no extra idle
        // needed.
        sdk.showBanner(cb, box, "");
        vis(View.VISIBLE, box, frame);
        assertEquals(dp(50), banner.getLayoutParams().height);
        sdk.hideBanner();
        vis(View.GONE, box);
        // The banner view keeps its ad child through hideBanner; only destroying the activity
        // empties it.
        assertEquals(1, banner.getChildCount());
        game.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
        // The banner path reports nothing through the callback.
        assertTrue(got.isEmpty());
    }

    @Test
    public void bannerIdListFillsOneSlotPerId() {
        start();
        // A comma-separated list makes one slot per id; the list is set after start, so only this
        // loadBanner uses it.
        IDDefine.BANNERID = "b2,b8,b9";
        sdk.invoke(LLWConfig.Ads, "loadBanner", new Class[]{ViewGroup.class, String.class}, box, "");
        idle();
        List<Integer> heights = new ArrayList<>();
        // Only FrameLayout children are counted, since the box may also hold other views, such as
        // the background and close views other tests reach.
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof FrameLayout) heights.add(((ViewGroup) box.getChildAt(i)).getChildAt(0).getLayoutParams().height);
        }
        // The first id's banner is 50 dp high and the other two 100 dp: at density 2.0 this reads
        // "[100, 200, 200]".
        assertEquals("[" + dp(50) + ", " + dp(100) + ", " + dp(100) + "]", heights.toString());
        assertEquals(3, logs("adtrace", "onBannerShow"));
    }

    /** An adid from the game picks the placement: a banner by its id, the welfare video by its id. */
    @Test
    public void placementIdsFromTheGame() {
        // Set before start so the preload made during setup already uses the welfare setting.
        IDDefine.WELFARE = true;
        start();
        idle();
        sdk.showBanner(cb, box, "{\"adid\":\"b20\"}");
        idle();
        ViewGroup banner = (ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        // The banner shows the adid passed in from the game's JSON.
        assertEquals("广告 b20", ((TextView) banner.getChildAt(0)).getText().toString());
        sdk.showVideo(cb, "{\"adid\":\"" + IDDefine.VideoIDOther + "\"}");
        idle();
        // The video reports code 1 with an AdID field.
        assertEquals("[1 {\"AdID\":\"b000000000006\"}]", got.toString());
    }

    /** Two ids: an id matching neither makes no slot; a loaded slot is shown alone, styled by chance, and destroyed. */
    @Test
    public void slotBannersShownStyledAndDestroyed() {
        start();
        IDDefine.BANNERID = "b2,b8";
        sdk.invoke(LLWConfig.Ads, "loadBanner", new Class[]{ViewGroup.class, String.class}, box, "{\"adid\":\"b7\"}");
        sdk.invoke(LLWConfig.Ads, "loadBanner", new Class[]{ViewGroup.class, String.class}, box, "{\"adid\":\"b2\"}");
        idle();
        // b7: background and close only; b2: its slot, then another background and close
        ViewGroup slot = (ViewGroup) box.getChildAt(2);
        ViewGroup banner = (ViewGroup) slot.getChildAt(0);
        sdk.showBanner(cb, box, "{\"adid\":\"b2\"}");
        vis(View.VISIBLE, box, slot);
        ToponBanner b = ToponBanner.getInstance();
        // The fourth argument is the chance as a string: "0.0" hides the slot, "1.0" shows it.
        b.showBanner2(box, act, "b2", "0.0", cb);
        vis(View.GONE, slot);
        b.showBanner2(box, act, "b2", "1.0", cb);
        vis(View.VISIBLE, slot);
        assertEquals(1, banner.getChildCount());
        game.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void styledBannerByChance() throws Exception {
        start();
        ToponBanner b = ToponBanner.getInstance();
        String id = IDDefine.BANNERID;
        // a miss hides the banner until the close button is tapped; the chance grows by 0.1
        b.showBanner2(box, act, id, "0.0", cb);
        idle();
        View frame = box.getChildAt(0), bg = box.getChildAt(1), close = box.getChildAt(2);
        vis(View.GONE, frame);
        vis(View.VISIBLE, box, bg, close);
        // mProb is private and is read by reflection to check it went from 0.0 to 0.1.
        assertEquals(0.1, field(b, "mProb").getDouble(b), 1e-9);
        assertTrue(close.isClickable());
        // Tapping the armed close view shows the frame, hides the extra views and reports "1 {}".
        close.performClick();
        vis(View.VISIBLE, frame);
        vis(View.GONE, bg, close);
        assertEquals("[1 {}]", got.toString());
        // At chance "1.0" all three views show, but the close view is not armed.
        b.showBanner2(box, act, id, "1.0", cb);
        vis(View.VISIBLE, frame, bg, close);
        assertFalse(close.isClickable());
        // a recorded load failure arms the close button once
        b.onBannerFailed(new AdError("3001", "no fill"));
        b.showBanner2(box, act, id, "1.0", cb);
        close.performClick();
        // The click after the recorded failure reports once more, taking got from one entry to
        // two.
        assertEquals(2, got.size());
        b.showBanner2(box, act, id, "1.0", cb);
        assertFalse(close.isClickable());
        // a banner click reports 1 once
        ATAdInfo info = ATAdNetwork.adInfo(id);
        b.onBannerClicked(info);
        // The second click adds no entry: got goes from 2 to 3 only.
        b.onBannerClicked(info);
        vis(View.GONE, bg, close);
        assertEquals(3, got.size());
        b.hideBanner2();
        vis(View.GONE, box);
    }

    @Test
    public void twoSlotBanner() throws Exception {
        start();
        IDDefine.BANNERID = "b2,b8";
        ToponBanner2 b = ToponBanner2.getInstance();
        // The last argument picks slot 0 or 1; the two calls place slot views at box indexes 0 and
        // 3 and the close view at 5.
        b.loadBanner2(box, act, "b2", 0);
        b.loadBanner2(box, act, "b8", 1);
        idle();
        ViewGroup slot1 = (ViewGroup) box.getChildAt(0), slot2 = (ViewGroup) box.getChildAt(3);
        View close = box.getChildAt(5);
        assertEquals(dp(50), slot1.getChildAt(0).getLayoutParams().height);
        assertEquals(dp(100), slot2.getChildAt(0).getLayoutParams().height);
        Field chance = field(b, "mProb");
        // The chance is forced through the private field, so 1.0 gives a sure hit and 0.0 a sure
        // miss.
        chance.setDouble(b, 1.0);
        b.showBanner2(box, act, "b2", cb);
        vis(View.VISIBLE, box, slot1);
        vis(View.GONE, slot2);
        // A hit shows only the requested slot and leaves the close view unarmed; a miss arms it.
        assertFalse(close.isClickable());
        chance.setDouble(b, 0.0);
        b.showBanner2(box, act, "b8", cb);
        vis(View.GONE, slot1);
        vis(View.VISIBLE, slot2);
        assertTrue(close.isClickable());
        close.performClick();
        b.onBannerFailed(new AdError("3001", "no fill"));
        b.onBannerClose(ATAdNetwork.adInfo("b8"));
        // The close tap reports 1, and both the failure and the close listener calls report -1.
        assertEquals("[1 {}, -1 {}, -1 {}]", got.toString());
        b.hideBanner2();
        vis(View.GONE, box);
        b.onDestroy();
        // onDestroy empties each slot's banner view.
        assertEquals(0, ((ViewGroup) slot1.getChildAt(0)).getChildCount());
        assertEquals(0, ((ViewGroup) slot2.getChildAt(0)).getChildCount());
    }

    @Test
    public void interShownWhenReadyElseLoaded() {
        start();
        // Two shows queued before idle produce a single show.
        sdk.showInter("");
        sdk.showInter("");
        idle();
        assertEquals(1, logs("adtrace", "onInterstitialAdShow"));
        // two preloads, the load when not ready, the reload after the close
        assertEquals(4, logs("adtrace", "onInterstitialAdLoaded"));
        // After the reload that follows the close, a third call shows again.
        sdk.showInter("");
        idle();
        assertEquals(2, logs("adtrace", "onInterstitialAdShow"));
    }

    @Test
    public void fullScreenReportsCloseAndVideoError() {
        start();
        sdk.showFullScreen(cb, "");
        sdk.showFullScreen(cb, "");
        idle();
        // Calling the listener directly, as the SDK would on a video error, reports -1.
        ToponFullscreen.getInstance().onInterstitialAdVideoError(new AdError("4001", "video error"));
        sdk.showFullScreen(cb, "");
        idle();
        // the first show comes before the preload is in: -1 at once
        assertEquals("[-1 {}, 1 {}, -1 {}, 1 {}]", got.toString());
    }

    @Test
    public void videoNeedsPermissionFlag() {
        // Written false before start, so the activity is built with the flag off.
        permission(false);
        start();
        sdk.showVideo(cb, "");
        idle();
        // The toast is raised and no callback is made, so the game gets no result.
        assertEquals("缺少权限，请前往设置授予权限并重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(got.isEmpty());
    }

    @Test
    public void videoRewardedOrNot() {
        start();
        sdk.showVideo(cb, "");
        sdk.showVideo(cb, "");
        // The second call, made while the first load is still pending, raises this toast.
        assertEquals("广告正在准备中", ShadowToast.getTextOfLatestToast());
        idle();
        // Three loads are counted after idle; the test does not break that count down.
        assertEquals(3, logs("devlog", "onRewardedVideoAdLoaded"));
        // closed before the reward
        ATAdInfo info = ATAdNetwork.adInfo(IDDefine.VideoIDRedbag);
        // Play start followed by a close, with no reward call between, reports 1 then -1 for the
        // same AdID.
        ToponVideo.getInstance().onRewardedVideoAdPlayStart(info);
        ToponVideo.getInstance().onRewardedVideoAdClosed(info);
        assertEquals("观看完整视频才能获取奖励", ShadowToast.getTextOfLatestToast());
        assertEquals("[1 {\"AdID\":\"b000000000005\"}, -1 {\"AdID\":\"b000000000005\"}]", got.toString());
    }

    @Test
    public void videoWelfareSlotAndPopularValue() {
        IDDefine.WELFARE = true;
        IDDefine.popularValue = true;
        start();
        ToponVideo v = ToponVideo.getInstance();
        v.showVideo(act, IDDefine.VideoIDOther, cb);
        // A click during the welfare video makes its result carry isAdClick 1; the later default
        // video reports 0.
        v.onRewardedVideoAdPlayClicked(ATAdNetwork.adInfo(IDDefine.VideoIDOther));
        idle();
        sdk.showVideo(cb, "");
        idle();
        assertEquals("[1 {\"isAdClick\":1}, 1 {\"isAdClick\":0}]", got.toString());
    }

    @Test
    public void nativeShownCentredClosedAndReloaded() {
        start();
        // The ad is added at once as child 0, filled with text built from its id.
        sdk.showNative(cb, box, "{\"y\":0.5}");
        ViewGroup ad = (ViewGroup) box.getChildAt(0);
        assertEquals("广告 b000000000007", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("广告内容 b000000000007", ((TextView) ad.findViewById(R.id.native_ad_desc)).getText().toString());
        assertEquals("立即查看", ((TextView) ad.findViewById(R.id.native_ad_install_btn)).getText().toString());
        // With y set to 0.5 the top margin checked is 0.3 of the screen height: on a 1000 px
        // screen, 300.
        int top = (int) (AppUtils.getInstance().getScreenSize(act, AppUtils.HEIGHT) * 0.3);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(top, lp.topMargin);
        assertEquals(1, logs("devlog", "onNativeAdLoaded"));
        // Clicking the ad starts a new load, logged after idle.
        ad.performClick();
        idle();
        assertEquals(2, logs("devlog", "onNativeAdLoaded"));
        // Child 1 closes the ad: it leaves the box at once, and a reload follows.
        ad.getChildAt(1).performClick();
        assertEquals(0, box.getChildCount());
        idle();
        assertEquals(3, logs("devlog", "onNativeAdLoaded"));
        // a RelativeLayout parent: centred the same way
        RelativeLayout rl = new RelativeLayout(act);
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(rl);
        FrameLayout box2 = new FrameLayout(act);
        rl.addView(box2);
        sdk.showNative(cb, box2, "");
        // The same ad view instance moves into the new container.
        assertSame(ad, box2.getChildAt(0));
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) box2.getLayoutParams();
        // Under a RelativeLayout the centring is the CENTER_HORIZONTAL rule, with the same top
        // margin.
        assertEquals(RelativeLayout.TRUE, rp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(top, rp.topMargin);
        // hideNative hides the container but leaves the ad inside it.
        sdk.hideNative();
        vis(View.GONE, box2);
        assertSame(ad, box2.getChildAt(0));
        assertTrue(got.isEmpty());
    }
}
