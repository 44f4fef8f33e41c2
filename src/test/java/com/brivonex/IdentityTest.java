/*
 * Robolectric tests of the real-name check and the anti-addiction timer on GameActivity. Each test
 * starts from a fresh process state with a local GameServer. It opens the main activity and calls
 * ThirdSDK.showDialog with a play-time limit in seconds. It then fills in the dialog, taps its
 * controls and advances the main looper clock. Verification results and played time are read back
 * from shared preferences, and confirming a timeout kills the process.
 */
package com.brivonex;

import static android.os.Looper.getMainLooper;
import static com.brivonex.TestSupport.idle;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivonex.commonlib.IDDefine;
import com.brivonex.cpaqmxxxzqb.R;
import com.brivonex.game.GameActivity;
import com.brivonex.identity.ThirdSDK;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The real-name check and the anti-addiction timer, as the game calls them on GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    /**
     * Controller for the current GameActivity, kept so tests can pause and resume it.
     */
    private ActivityController<GameActivity> c;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Starts the local server that answers the verification requests sent when 确定 is tapped.
        GameServer.start();
        // isMI is a static switch that closeWarnsOnMiElseDismisses turns on, so it is reset before
        // each test.
        IDDefine.isMI = false;
    }

    /** The game's start: the main activity, then showDialog; the latest dialog. */
    private Dialog start(int time) {
        c = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        // The limit is passed as JSON, for example {"time":60}, and the result callback is
        // ignored.
        ThirdSDK.getInstance().showDialog((code, data) -> { }, c.get(), "{\"time\":" + time + "}");
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the dialog, taps 确定 and waits for the toast (the server answers on an OkHttp thread). */
    private static String submit(Dialog d, String name, String id) throws InterruptedException {
        ((TextView) d.findViewById(R.id.etname)).setText(name);
        ((TextView) d.findViewById(R.id.etid)).setText(id);
        // Counts the toasts before the tap, so the loop below can tell when a new one appears.
        int n = ShadowToast.shownToastCount();
        d.findViewById(R.id.sure).performClick();
        // Polls up to 500 times at 10 ms, about 5 s in all, draining the main looper each time so
        // the reply posted back to it can run. If it times out, the latest older toast is
        // returned.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == n; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** An id number whose birth date is today moved by years and days. */
    private static String id(int years, int days) {
        Calendar b = Calendar.getInstance();
        b.add(Calendar.YEAR, years);
        b.add(Calendar.DATE, days);
        // The fixed digits on each side pad the number to 18 characters. For example, years -18
        // with days 0 makes the birthday today 18 years ago, an adult today; days 1 moves it to
        // tomorrow, still a minor.
        return "110101" + new SimpleDateFormat("yyyyMMdd").format(b.getTime()) + "0011";
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static int played(String key) throws Exception {
        // Reads one field of the JSON under onlineinfo/onlinetime. It throws if nothing is stored,
        // because an empty string is not a JSON object.
        return new JSONObject(prefs("onlineinfo").getString("onlinetime", "")).getInt(key);
    }

    private static void idleFor(int s) {
        // Moves the main looper's fake clock forward by s seconds and runs the timers that fall
        // due.
        shadowOf(getMainLooper()).idleFor(s, SECONDS);
    }

    @Test
    public void adultOnHisBirthdayIsVerified() throws Exception {
        Dialog d = start(60);
        ((CheckBox) d.findViewById(R.id.cbagree)).setChecked(true);
        // Turning 18 today counts as adult, and the age is stored as the string 18.
        assertEquals("认证成功,您已成年，请适度游戏", submit(d, "张三", id(-18, 0)));
        assertFalse(d.isShowing());
        assertEquals("success", prefs("checkInfo").getString("check", ""));
        assertEquals("18", prefs("checkInfo").getString("age", ""));
    }

    /** 18 tomorrow: a minor, counted down across a restart (the age is read back), then timed out. */
    @Test
    public void minorIsTimedOutAcrossRestart() throws Exception {
        // A 5-second limit keeps the countdown short.
        Dialog d = start(5);
        ((CheckBox) d.findViewById(R.id.cbagree)).setChecked(true);
        assertEquals("认证成功,您未成年，防沉迷开启", submit(d, "李四", id(-18, 1)));
        idleFor(3);
        c.pause();
        // The 3 seconds played so far are saved under fallTime when the activity pauses.
        assertEquals(3, played("fallTime"));
        // the process ends with its queued timers; the next start resumes the count
        shadowOf(getMainLooper().getQueue()).reset();
        TestSupport.newProcess();
        // The new start reads back the stored minor age and the 3 s already played, so 2 s of the
        // 5 remain.
        start(5);
        idleFor(1);
        // One of those 2 s has passed, so no timeout dialog is up yet; the latest dialog has no
        // ok_btn.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        idleFor(1);
        // At the fifth second the timeout dialog appears.
        Dialog t = ShadowDialog.getLatestDialog();
        assertTrue(t.isShowing());
        t.findViewById(R.id.ok_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A clock without a time allows no play: the dialog has no close, and a verified minor is timed out. */
    @Test
    public void clockWithoutTimeAllowsNoPlay() throws Exception {
        c = Robolectric.buildActivity(GameActivity.class).setup();
        ThirdSDK.getInstance().showDialog((code, data) -> { }, c.get(), "");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.close).getVisibility());
        // verified, before the screen's first resume
        prefs("checkInfo").edit().putString("check", "success").putString("age", "16").commit();
        // The fresh singletons read the stored verified age of 16.
        TestSupport.newProcess();
        // The activity is only created, never resumed, yet with no time given the timeout dialog
        // comes up straight away.
        ThirdSDK.getInstance().showDialog((code, data) -> { }, Robolectric.buildActivity(GameActivity.class).create().get(), "");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).isShown());
    }

    @Test
    public void sureChecksAgreementFieldsAndServer() throws Exception {
        Dialog d = start(60);
        // The agreement text carries one link span.
        assertEquals(1, ((TextView) d.findViewById(R.id.agreetips)).getUrls().length);
        // The checks run in order: agreement box, then valid fields, then the server. Each failing
        // step shows its own toast.
        assertEquals("请先同意认证服务协议", submit(d, "张三", id(-30, 0)));
        d.findViewById(R.id.cbagree).performClick();
        assertEquals("请填写有效的身份信息", submit(d, "", id(-30, 0)));
        // An id the server rejects clears both fields, stores nothing and leaves the dialog open.
        assertEquals("认证失败", submit(d, "张三", "110101199002301234"));
        assertEquals("", ((TextView) d.findViewById(R.id.etname)).getText().toString());
        assertEquals("", ((TextView) d.findViewById(R.id.etid)).getText().toString());
        assertEquals("", prefs("checkInfo").getString("check", ""));
        assertTrue(d.isShowing());
    }

    @Test
    public void closeWarnsOnMiElseDismisses() {
        // With isMI set, close asks for confirmation instead of dismissing.
        IDDefine.isMI = true;
        Dialog d = start(60);
        d.findViewById(R.id.close).performClick();
        AlertDialog w = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("再想想", w.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button closes only the warning and keeps the identity dialog up.
        w.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(w.isShowing());
        assertTrue(d.isShowing());
        d.findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button in the warning ends the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // With isMI cleared, the same close control dismisses the dialog directly.
        IDDefine.isMI = false;
        d.findViewById(R.id.close).performClick();
        assertFalse(d.isShowing());
    }

    /** Unverified, closed: play time counts while resumed, from 0 on a new day; at `time` s the dialog is back without close. */
    @Test
    public void playTimeKeptAcrossPausesPerDay() throws Exception {
        // yesterday's play (the app's own clock is the real one)
        prefs("onlineinfo").edit().putString("onlinetime", new JSONObject().put("duration", 5)
                .put("time", System.currentTimeMillis() - 86400000L).toString()).commit();
        // Yesterday's 5 s are dropped on a new day, so counting starts at 0 against a 10 s limit.
        Dialog d = start(10);
        d.findViewById(R.id.close).performClick();
        // The dialog is closed while unverified, and 2 s of play count while the activity is
        // resumed.
        idleFor(2);
        c.pause();
        assertEquals(2, played("duration"));
        // Time while paused is not counted, so these 3 s add nothing.
        idleFor(3);
        c.resume();
        // 2 + 7 = 9 s played, one short of 10, so the original dialog is still the latest.
        idleFor(7);
        assertSame(d, ShadowDialog.getLatestDialog());
        // The tenth second brings a new dialog with no close control.
        idleFor(1);
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back != d && back.isShowing());
        assertEquals(View.GONE, back.findViewById(R.id.close).getVisibility());
    }
}
