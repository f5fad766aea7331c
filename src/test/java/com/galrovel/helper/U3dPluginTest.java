/*
 * Checks the static calls that a Unity game makes into U3dPlugin and JDBilling, and the callbacks
 * they send back. Those callbacks are read from the "Unity" log tag, and plugin and SDK effects
 * from other tags, so most assertions count or match exact log messages. The GameActivity is
 * created before each test, which already makes the ads request. Answers from the StandInServer
 * drive the notice, redeem and notification calls. The paid flag on GameInterface is static and is
 * reset after each test.
 */
package com.galrovel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Loopers.idleUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cmgame.billing.api.GameInterface;
import cn.galrovel.BumpHero.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class U3dPluginTest {

    private StandInServer server;
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The plugin works against this activity, and creating it already prepares the
        // interstitial.
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        // The paid flag is static, so leaving it set would make later billing tests pay.
        GameInterface.setPaidForTests(false);
    }

    /** What reached Unity, as "method(param)". */
    private static List<String> unity() {
        List<String> got = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The "UnityHelper." prefix is removed so callbacks compare as "method(param)".
            got.add(item.msg.replace("UnityHelper.", ""));
        }
        return got;
    }

    private static String lastUnity(int count) throws Exception {
        // Callbacks can come from other threads, so this waits for the count-th message before
        // reading the newest.
        idleUntil(() -> unity().size() >= count);
        return unity().get(unity().size() - 1);
    }

    private static int logs(String tag, String msg) {
        // Counts exact matches only, so a message with extra text is not counted.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) n++;
        }
        return n;
    }

    @Test
    public void startRequestsAdsAndInterstitialShowsOnce() {
        assertEquals(1, logs("U3dPlugin", "onInterstitialPrepared"));
        U3dPlugin.Android_PopAD();
        // The second call finds no prepared interstitial, so the ad is exposed once and the second
        // call logs the not-prepared line.
        U3dPlugin.Android_PopAD();
        assertEquals(1, logs("U3dPlugin", "onInterstitialExposure"));
        assertEquals(1, logs("U3dPlugin", "Android_PopAD Interstitial Is Not Prepared interstitialIsPrepared:false"));
        // Destroying the activity releases both the video and the interstitial slot.
        game.destroy();
        assertEquals(1, logs("YumiAds", "video released YOUR_VIDEO_SLOT_ID"));
        assertEquals(1, logs("YumiAds", "interstitial released YOUR_INTERSTITIAL_SLOT_ID"));
    }

    @Test
    public void bannerIsBuiltOnceAtTheBottomThenDismissed() {
        U3dPlugin.Android_BannerAD();
        // The second call reuses the first container instead of adding another view, though each
        // call logs an exposure.
        U3dPlugin.Android_BannerAD();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        FrameLayout container = (FrameLayout) content.getChildAt(0);
        // The banner is centered horizontally and pinned to the bottom of the content frame.
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(2, logs("U3dPlugin", "on banner exposure"));
        // Closing hides the container without removing it; the closing log message ends with a
        // space.
        U3dPlugin.Android_CloseBannerAD();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(1, logs("U3dPlugin", "on banner close "));
    }

    @Test
    public void videoIsReadyThenPlayedForItsReward() throws Exception {
        U3dPlugin.Android_GetVideoAD();
        assertEquals("Unity_GetVideoADCallBack(1)", lastUnity(1));
        U3dPlugin.Android_PlayVideoAD("x");
        assertEquals("Unity_PlayVideoADEndCallBack(x)", lastUnity(2));
        // The first round reports 1 and echoes the play parameter; the second round reports 2 and
        // the play callback carries 3 instead of "y".
        U3dPlugin.Android_GetVideoAD();
        assertEquals("Unity_GetVideoADCallBack(2)", lastUnity(3));
        U3dPlugin.Android_PlayVideoAD("y");
        assertEquals("Unity_PlayVideoADEndCallBack(3)", lastUnity(4));
    }

    @Test
    public void noticeButtonStateAndAnnouncement() throws Exception {
        server.answer("/in/noticein.php", 200, "{\"onoff\":\"1\",\"node\":\"2\",\"num\":\"1\",\"nurl\":\"http://notice.example/p\"}");
        // The server's notice answer gives a button state of 2.
        U3dPlugin.Android_ISNoticeButton();
        assertEquals("Unity_ISNoticeButtonCallBack(2)", lastUnity(1));
        U3dPlugin.Android_Notice();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void redeemButtonAndCodes() throws Exception {
        server.answer("/convert/init.php", 200, "1");
        U3dPlugin.Android_ISConvertButton();
        assertEquals("Unity_ISConvertButtonCallback(1)", lastUnity(1));
        server.answer("/convert/convert.php", 200, "0");
        U3dPlugin.Android_ConvertCode("code");
        // An answer of "0" is reported as "-1|-1", and the request body carries the code as JSON.
        assertEquals("Unity_ConvertCodeCallBack(-1|-1)", lastUnity(2));
        assertTrue(server.requests("/convert/convert.php").get(0).body.contains("\"code\":\"code\""));
        server.answer("/convert/convert.php", 200, "5|100");
        U3dPlugin.Android_ConvertCode("code2");
        assertEquals("Unity_ConvertCodeCallBack(5|100)", lastUnity(3));
        // An empty code sends no request, which is why three requests are counted at the end.
        U3dPlugin.Android_ConvertCode("");
        server.answer("/convert/convert.php", 500, "");
        U3dPlugin.Android_ConvertCode("code3");
        assertEquals("Unity_ConvertCodeCallBack(-1|-1)", lastUnity(4));
        // A 500 status is reported as "-1|-1" as well.
        assertEquals(3, server.requests("/convert/convert.php").size());
    }

    @Test
    public void billingAnswersUnpaidUnlessATestPays() throws Exception {
        JDBilling.Init();
        U3dPlugin.Android_Billing("com.galrovel.bumphero.item1");
        assertEquals("Unity_BillingCallBack(1|com.galrovel.bumphero.item1)", lastUnity(1));
        // Unpaid billing reports 1 with the item name and shows a failure toast.
        assertEquals("购买道具：[001] 失败！", ShadowToast.getTextOfLatestToast());
        // From here the test pays, so billing reports 2.
        GameInterface.setPaidForTests(true);
        U3dPlugin.Android_Billing("com.galrovel.bumphero.item2");
        assertEquals("Unity_BillingCallBack(2|com.galrovel.bumphero.item2)", lastUnity(2));
        // An item with no alias still reports 2 and logs the null alias once.
        U3dPlugin.Android_Billing("unknown");
        assertEquals("Unity_BillingCallBack(2|unknown)", lastUnity(3));
        assertEquals(1, logs("GameInterface", "doBilling alias null"));
    }

    @Test
    public void exitCancelledTellsUnity() throws Exception {
        U3dPlugin.Android_ExitApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels the exit, so Unity gets 0 and a cancel toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Unity_ExitAppCallBack(0)", lastUnity(1));
        assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
        JDBilling.IsMute();
        JDBilling.MoreGame();
        // MoreGame opens the more-games view exactly once.
        assertEquals(1, logs("GameInterface", "viewMoreGames"));
    }

    @Test
    public void notificationsStartWithTheActivity() throws Exception {
        GalroVelNotification.Init();
        // Init starts the notifier, which sends one push request.
        assertEquals(1, server.await("/notify/messages.php", 1).size());
    }
}
