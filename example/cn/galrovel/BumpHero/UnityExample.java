/*
 * Plays Unity's side of the game against GameActivity under Robolectric. playUnity gives
 * StandInServer a canned answer for each path the notice, redeem and push code asks for. It then
 * builds GameActivity, so U3dPlugin has its activity, and calls the bridge entry points in the
 * order a game session uses them. step runs each call and then drains the main looper, so replies
 * from background requests come back before the next call. The server is stopped in finally,
 * whatever step fails.
 */
package cn.galrovel.BumpHero;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.galrovel.helper.GalroVelNotification;
import com.galrovel.helper.JDBilling;
import com.galrovel.helper.U3dPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The start: launches GameActivity under Robolectric with the stand-in server, then plays
 * Unity's part, calling what the game's scripts call. What reaches Unity is printed
 * ("Unity <- ..."). Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Prints the call, runs it, then idles the main looper 50 times with 10 ms sleeps, about half
     * a second in all. This lets AsyncTask results and posted callbacks queued by the call run
     * before the next step starts, so a reply meant for one step does not land during a later one.
     */
    private static void step(String name, Runnable call) throws InterruptedException {
        System.out.println("Unity -> " + name);
        call.run();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void playUnity() throws Exception {
        StandInServer server = StandInServer.start();
        // Each answer binds a request path to a status and body. The convert body "5|100" is
        // handed to the redeem callback as it is, after trimming.
        server.answer("/in/noticein.php", 200, "{\"onoff\":\"1\",\"node\":\"1\",\"num\":\"0\",\"nurl\":\"http://notice.example/news.html\"}");
        server.answer("/convert/init.php", 200, "1");
        server.answer("/convert/convert.php", 200, "5|100");
        // One message of type "1", so GalrovelNotifier posts it as a text notification. Its icon
        // "-" means no picture is fetched.
        server.answer("/notify/messages.php", 200, "[{\"id\":\"3\",\"type\":\"1\",\"title\":\"BumpHero\",\"msg\":\"New levels\",\"icon\":\"-\",\"url\":\"http://news.example/\"}]");
        try {
            // setup runs onCreate, which hands the activity to U3dPlugin; every later step goes
            // through that activity.
            Robolectric.buildActivity(GameActivity.class).setup();
            step("JDBilling.Init", () -> JDBilling.Init());
            step("GalroVelNotification.Init", () -> GalroVelNotification.Init());
            step("Android_PopAD", () -> U3dPlugin.Android_PopAD());
            step("Android_BannerAD", () -> U3dPlugin.Android_BannerAD());
            step("Android_CloseBannerAD", () -> U3dPlugin.Android_CloseBannerAD());
            step("Android_GetVideoAD", () -> U3dPlugin.Android_GetVideoAD());
            step("Android_PlayVideoAD(100gold)", () -> U3dPlugin.Android_PlayVideoAD("100gold"));
            step("Android_ISNoticeButton", () -> U3dPlugin.Android_ISNoticeButton());
            step("Android_Notice", () -> U3dPlugin.Android_Notice());
            step("Android_ISConvertButton", () -> U3dPlugin.Android_ISConvertButton());
            step("Android_ConvertCode(GIFT2024)", () -> U3dPlugin.Android_ConvertCode("GIFT2024"));
            step("Android_Billing(com.galrovel.bumphero.item1)", () -> U3dPlugin.Android_Billing("com.galrovel.bumphero.item1"));
            step("Android_ExitApp", () -> U3dPlugin.Android_ExitApp());
            // Relies on the dialog left by the Android_ExitApp step; clicking its negative button
            // keeps the game running.
            step("(the player cancels the exit)", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        } finally {
            server.stop();
        }
    }
}
