/*
 * Robolectric tests of two areas. The first is WXEntryActivity's handling of a WeChat login
 * answer: it sends the code to the local GameServer, shows a progress dialog, stores the returned
 * user info and finishes. The second is the AppUtils helpers: IP, OAID, ad-id parsing, screen size
 * and dp conversion, device ids, asset text, file download and reading fields by name. Each test
 * begins from a fresh process state with the phone-state permission granted.
 */
package com.brivonex;

import static com.brivonex.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivonex.cpaqmxxxzqb.wxapi.WXEntryActivity;
import com.brivonex.game.GameActivity;
import com.brivonex.utils.AppUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import gameserver.GameServer;
import wechat.WeChat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** WeChat's login answer in WXEntryActivity; the AppUtils helpers. */
@RunWith(RobolectricTestRunner.class)
public class WechatAppUtilsTest {
    private Application app;
    /**
     * This is fetched when the test object is built, before setUp's newProcess clears the
     * singleton, so u is the instance from before that reset.
     */
    private final AppUtils u = AppUtils.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        GameServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Idles the main looper until done (OkHttp answers on its own threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, draining the main looper between checks.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /** WeChat's answer reaches the activity through the intent WeChat sends. */
    private WXEntryActivity open() {
        // The answer intent is taken from the app's next started activity and used to build a new
        // WXEntryActivity.
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String userInfo() {
        return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("responseInfo", "");
    }

    private Activity game() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void loginOkStoresGameServerUserInfo() throws Exception {
        // The IMEI set here is expected back in the stored user info.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        String code = WeChat.login(app, BaseResp.ErrCode.ERR_OK);
        WXEntryActivity a = open();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The activity finishes once the server's reply has been handled.
        await(a::isFinishing);
        idle();
        assertFalse(progress.isShowing());
        JSONObject info = new JSONObject(userInfo());
        // The stored openid is openid_ followed by the login code, with game id 33011 and the IMEI
        // set above.
        assertEquals("openid_" + code, info.getString("openid"));
        assertEquals("33011", info.getString("gameId"));
        assertEquals("861234567890123", info.getString("imei"));
        // the same code again: the server's error reply has no data, so nothing is stored
        SendAuth.Resp again = new SendAuth.Resp();
        again.code = code;
        // WeChat.answer delivers a prepared response without a new login.
        WeChat.answer(app, again);
        WXEntryActivity b = open();
        await(b::isFinishing);
        // The stored info is unchanged by the second exchange.
        assertEquals(info.toString(), userInfo());
    }

    @Test
    public void deniedCancelledOrOtherAnswerFinishes() {
        // Denied, cancelled and non-login answers each finish at once, with no progress dialog and
        // no stored info.
        WeChat.login(app, BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertTrue(open().isFinishing());
        WeChat.login(app, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(open().isFinishing());
        WeChat.answer(app, new SendMessageToWX.Resp());
        assertTrue(open().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", userInfo());
    }

    @Test
    public void offlineToastsAndFailureDismisses() throws Exception {
        // With no active network and the server stopped, a toast warns at once. The failed request
        // then dismisses the progress dialog before the activity finishes.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GameServer.stop();
        WeChat.login(app, BaseResp.ErrCode.ERR_OK);
        WXEntryActivity a = open();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        await(a::isFinishing);
        assertEquals("", userInfo());
    }

    @Test
    public void ipFromIpService() throws Exception {
        u.initIp();
        // initIp fetches in the background, so this waits until getIp returns a value.
        await(() -> u.getIp() != null);
        assertEquals("127.0.0.1", u.getIp());
    }

    @Test
    public void oaidFromOaidSdk() throws Exception {
        // This is null before initOAID and 36 characters long afterwards.
        assertNull(u.getOAID());
        u.initOAID(game());
        assertEquals(36, u.getOAID().length());
    }

    @Test
    public void adIdRules() {
        // Cases: JSON with the key gives its value; JSON without the key gives an empty string;
        // non-JSON text gives an empty string; only empty input falls back to the default.
        assertEquals("b1", u.getAdId("{\"adid\":\"b1\"}", "adid", "def"));
        assertEquals("", u.getAdId("{\"other\":\"b1\"}", "adid", "def"));
        assertEquals("", u.getAdId("banner", "adid", "def"));
        assertEquals("def", u.getAdId("", "adid", "def"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeAndDensity() {
        Activity a = game();
        // w360dp at xhdpi, a density of 2, is 720 px wide, and h640dp is 1280 px high. Selector 2
        // gives 0.
        assertEquals(720, u.getScreenSize(a, AppUtils.WIDTH));
        assertEquals(1280, u.getScreenSize(a, AppUtils.HEIGHT));
        assertEquals(0, u.getScreenSize(a, 2));
        // 10 dp at density 2 is 20 px. 25 px / 2 = 12.5, which gives 13, so Px2Dp rounds half up.
        assertEquals(20, u.Dp2Px(10, a));
        assertEquals(13, u.Px2Dp(25, a));
    }

    @Test
    public void deviceIdsAssetsFilesAndFields() throws Exception {
        Activity a = game();
        String uuid = u.getUUID(a);
        // The uuid prefix is followed by a 36-character body of hex digits and dashes. A fresh
        // AppUtils after newProcess returns the same value, so it is kept outside the singleton.
        assertTrue(uuid.matches("uuid[0-9a-f-]{36}"));
        TestSupport.newProcess();
        assertEquals(uuid, AppUtils.getInstance().getUUID(a));

        // Android reads this key, moved to Secure, through Settings.System; Robolectric keeps the tables apart
        Settings.System.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With no telephony device id, getImei falls back to the Android id. Once a device id is
        // set, the device id is returned instead.
        assertEquals("a1b2c3", u.getImei(a));
        shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        assertEquals("861234567890123", u.getImei(a));

        assertTrue(u.getAssetText(a, "llwconfig.json").contains("\"commonlib\""));
        // A missing asset gives null instead of throwing.
        assertNull(u.getAssetText(a, "none.json"));

        // The endpoint answers with the requested number of bytes, cycling a to z. Byte 4999 is
        // 'a' + 4999 % 26 = 'a' + 7 = 'h'.
        byte[] file = u.getFile("http://www.game-service.example/file?size=5000");
        assertEquals(5000, file.length);
        assertEquals('a' + 4999 % 26, file[4999]);

        // Reads a field from the activity by name through reflection; packageName gives the app
        // package, and an unknown name gives null.
        assertEquals("com.brivonex.cpaqmxxxzqb", u.getFieldValueByName("packageName", a));
        assertNull(u.getFieldValueByName("nothing", a));
    }
}
