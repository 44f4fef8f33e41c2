/*
 * Robolectric tests of the app's start path. On first launch, SplashActivity shows the consent
 * dialog and, after consent, asks for the phone-state permission. Later launches log in as guest,
 * show or skip the splash ad, and open the main activity with an intent whose action is the
 * package name. Each test begins from a fresh process state via TestSupport.newProcess and drains
 * the main looper with idle. Other tests check config values, missing config sections, permission
 * answers and ad preloading in GameActivity.
 */
package com.brivonex;

import static com.brivonex.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivonex.base.SDKMgr;
import com.brivonex.commonlib.LLWApi;
import com.brivonex.config.LLWConfig;
import com.brivonex.cpaqmxxxzqb.R;
import com.brivonex.game.Config;
import com.brivonex.game.GameActivity;
import com.brivonex.topon.IDDefine;
import com.brivonex.topon.SplashActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app's start, the splash consent, the permission, the splash ad, guest login, the main activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Clears the static singletons first, so each test sees the start of a new process instead
        // of state left by an earlier test in the same JVM.
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private ActivityController<SplashActivity> launch() {
        // setup takes the activity through create, start, resume and visible. idle then runs the
        // work the splash posted to the main looper.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Reads the text of a TextView, or a Button, by id inside a dialog. It throws if the id is not
     * in that dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The README's start command runs this: what the first screen shows. */
    @Test
    public void launchShowsAgreement() {
        launch();
        // With no consent stored, the first launch shows the dialog at once.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The printed lines are output only; the asserts below check the two button labels.
        System.out.println("== 启动画面: 用户协议弹窗 ==");
        for (int id : new int[]{R.id.cb_check, R.id.tv_xy, R.id.tv_ys, R.id.cancel_btn, R.id.ok_btn}) {
            System.out.println(text(d, id));
        }
        assertEquals("同意", text(d, R.id.ok_btn));
        assertEquals("不同意", text(d, R.id.cancel_btn));
    }

    @Test
    public void appStartLoadsConfigAndInitsSdks() {
        // Nothing in this test sets these values, so they reflect what the app's own start leaves
        // behind, with Fresco already initialized.
        assertEquals(33011, LLWConfig.GAMEID);
        assertEquals("android.sample", LLWConfig.CHANNELID);
        assertArrayEquals(new String[]{"topon"}, LLWConfig.Ads);
        assertTrue(LLWConfig.GuestLogin);
        assertEquals("b000000000001", IDDefine.SplashID);
        assertEquals("wx0000000000000000", com.brivonex.wechat.IDDefine.WxAppId);
        assertTrue(Fresco.hasBeenInitialized());
    }

    /** A config without the commonlib or topon object, or without one of the lists, keeps the defaults. */
    @Test
    public void missingConfigKeepsDefaults() throws Exception {
        Config config = Config.getInstance();
        // Null for either section must be accepted without throwing, and must leave the current
        // values unchanged.
        config.setCommonLibConfig(null);
        config.setToponConfig(null);
        // This is a partial section with only Ads and GAMEID, so Analytics has to keep its default
        // list.
        config.setCommonLibConfig(new JSONObject("{\"Ads\":[\"gdt\"],\"GAMEID\":7}"));
        assertArrayEquals(new String[]{"gdt"}, LLWConfig.Ads);
        assertArrayEquals(new String[]{"umeng", "identity"}, LLWConfig.Analytics);
        assertEquals(7, LLWConfig.GAMEID);
    }

    @Test
    public void consentDialogBranches() {
        ActivityController<SplashActivity> c = launch();
        Dialog d = ShadowDialog.getLatestDialog();
        // Tapping the service-agreement link opens a second dialog, so the latest dialog is now
        // that one.
        d.findViewById(R.id.tv_xy).performClick();
        Dialog ap = ShadowDialog.getLatestDialog();
        assertEquals("用户服务协议", text(ap, R.id.user_intimity_title));
        assertTrue(text(ap, R.id.user_intimity_content).contains("欢迎使用本游戏"));
        ap.findViewById(R.id.iv_close).performClick();
        assertFalse(ap.isShowing());
        // The privacy link reuses the same agreement dialog object, so ap is checked again instead
        // of being fetched anew.
        d.findViewById(R.id.tv_ys).performClick();
        assertEquals("用户隐私条款", text(ap, R.id.user_intimity_title));
        assertTrue(text(ap, R.id.user_intimity_content).contains("我们重视您的个人信息"));
        ap.dismiss();

        Button cancel = d.findViewById(R.id.cancel_btn);
        // The first refusal shows a warning and relabels the button. The second refusal reverts
        // both, so refusing toggles the warning instead of closing the dialog.
        cancel.performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_toast).getVisibility());
        assertEquals("再想想", cancel.getText().toString());
        cancel.performClick();
        assertEquals(View.GONE, d.findViewById(R.id.tv_toast).getVisibility());
        assertEquals("不同意", cancel.getText().toString());

        // With the box unticked, agreeing only shows a toast and keeps the dialog up.
        d.findViewById(R.id.ok_btn).performClick();
        assertEquals("请先同意用户协议和隐私条款", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // Ticking the box reopens the agreement dialog on the privacy page it last showed.
        d.findViewById(R.id.cb_check).performClick();
        assertTrue(ap.isShowing());
        assertEquals("用户隐私条款", text(ap, R.id.user_intimity_title));
        // Now agreeing closes the dialog, stores the consent flag and requests READ_PHONE_STATE.
        d.findViewById(R.id.ok_btn).performClick();
        assertFalse(d.isShowing());
        assertTrue(prefs("userAgreementResult").getBoolean("userAgreementResult", false));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void laterLaunchSkipsDialogAndJumpsAfterSplash() throws Exception {
        // Consent stored by an earlier run makes this launch skip the dialog.
        prefs("userAgreementResult").edit().putBoolean("userAgreementResult", true).commit();
        ActivityController<SplashActivity> c = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // The app marks the permission step under request/permission.
        assertTrue(prefs("request").getBoolean("permission", false));
        // 游客登录
        JSONObject guest = new JSONObject(prefs("userInfo").getString("responseInfo", ""));
        // The guest login stores an openid with the uuid prefix.
        assertTrue(guest.getString("openid").startsWith("uuid"));
        // splash loaded, shown, dismissed: the main activity is started by the package name
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // The next screen is opened by an implicit intent whose action equals the package name,
        // not by naming a class.
        assertEquals(app.getPackageName(), next.getAction());
        assertTrue(c.get().isFinishing());
        // a late timeout from the SDK jumps no second time
        c.get().onAdLoadTimeout();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void noSplashAdStillJumps() {
        // With an empty splash id, the launch must still go on to the main activity.
        IDDefine.SplashID = "";
        prefs("userAgreementResult").edit().putBoolean("userAgreementResult", true).commit();
        ActivityController<SplashActivity> c = launch();
        assertEquals(app.getPackageName(), shadowOf(c.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionGrantedLoadsSplash() {
        ActivityController<SplashActivity> c = launch();
        // Simulates the system granting the permission for request code 100, which leads straight
        // on to the splash and the jump.
        c.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(prefs("request").getBoolean("permission", false));
        assertEquals(app.getPackageName(), shadowOf(c.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionDeniedAsksToGrant() {
        ActivityController<SplashActivity> c = launch();
        SplashActivity a = c.get();
        // A denial shows an alert whose positive button opens this app's details page in Settings.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去授权", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // back from the settings page: asked again
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 0, null);
        assertNotNull(shadowOf(a).getLastRequestedPermission());

        // A second denial, this time answered with the negative button, shows a failure toast and
        // finishes the splash.
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainActivityPreloadsAds() {
        // Marks the permission step as done before the main activity opens.
        prefs("request").edit().putBoolean("permission", true).commit();
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        final List<String> results = new ArrayList<>();
        // An empty id makes showVideo fall back to the default video ad id, which comes back in
        // the callback data with code 1.
        SDKMgr.getInstance().showVideo(new LLWApi.LLWCallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                results.add(code + " " + data);
            }
        }, "");
        // The callback arrives through the main looper, so the looper is drained before the check.
        idle();
        assertEquals("[1 {\"AdID\":\"b000000000005\"}]", results.toString());
    }
}
