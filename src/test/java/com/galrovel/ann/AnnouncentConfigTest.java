/*
 * Checks AnnouncentConfig's start-up request and the states it reports through InitCallBack, then
 * the announcement dialog that showAnnouncement opens. Each test points the notice path at a fresh
 * StandInServer and collects every State and ShowState callback into lists kept on the test
 * instance. Calls within a test build on each other, because the state a notice gives depends on
 * what earlier calls recorded.
 */
package com.galrovel.ann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Loopers.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import cn.galrovel.BumpHero.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncentConfigTest {

    private static final String PATH = "/in/noticein.php";
    /**
     * Callbacks append here in arrival order; the helpers read by index, so one test's lists never
     * mix with another's.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<Integer> showStates = new ArrayList<Integer>();
    private final AnnouncentConfig.InitCallBack callback = new AnnouncentConfig.InitCallBack() {
        @Override
        public void State(int state) {
            states.add(state);
        }

        @Override
        public void ShowState(int printState) {
            showStates.add(printState);
        }
    };
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int state(int status, String answer) throws Exception {
        server.answer(PATH, status, answer);
        // The size before the call picks out the state this call adds, even though earlier states
        // stay in the list.
        final int before = states.size();
        AnnouncentConfig.initSDK(activity, callback);
        // initSDK answers asynchronously, so the helper waits until a new state arrives.
        idleUntil(() -> states.size() > before);
        return states.get(before);
    }

    /**
     * Builds the server's answer; the three fields are strings, and nurl is the page the dialog
     * should load.
     */
    private static String notice(String onoff, String node, String num) {
        return "{\"onoff\":\"" + onoff + "\",\"node\":\"" + node + "\",\"num\":\"" + num
                + "\",\"nurl\":\"http://notice.example/page.html\"}";
    }

    @Test
    public void signedRequestAndStatesByTheServersRules() throws Exception {
        assertEquals(1, state(200, notice("1", "1", "0")));
        // The device id goes over TLS only.
        assertEquals("https://notice.example" + PATH, server.requests(PATH).get(0).url);
        // The body is JSON with the request fields under "data" and a signature beside them.
        JSONObject sent = new JSONObject(server.requests(PATH).get(0).body);
        JSONObject data = sent.getJSONObject("data");
        assertEquals("YOUR_GAME_ID", data.getString("gameID"));
        assertEquals("YOUR_CHANNEL_ID", data.getString("channelID"));
        assertEquals("2", data.getString("devicetype"));
        // The signature is the lower-case md5 of game id, channel id, device id and salt joined
        // with nothing between them.
        assertEquals(Encrypter.doMD5EncodeWithLowercase("YOUR_GAME_IDYOUR_CHANNEL_ID" + data.getString("device") + "YOUR_SIGN_SALT"),
                sent.getString("sign"));
        // node 1: shown once, then read.
        assertEquals(3, state(200, notice("1", "1", "0")));
        // Each of these calls reads state stored by the calls before it, so reordering or removing
        // one changes the expected values.
        assertEquals(3, state(200, notice("1", "2", "0")));
        assertEquals(2, state(200, notice("1", "2", "1")));
        assertEquals(2, state(200, notice("1", "2", "1")));
        // num 3: shown three times that day, then no more.
        assertEquals(2, state(200, notice("1", "2", "3")));
        assertEquals(2, state(200, notice("1", "2", "3")));
        assertEquals(2, state(200, notice("1", "2", "3")));
        assertEquals(3, state(200, notice("1", "2", "3")));
        // A changed num starts a new count.
        assertEquals(2, state(200, notice("1", "2", "4")));
        assertEquals(3, state(200, notice("1", "3", "1")));
        // onoff 0 gives state 0 whatever node and num are.
        assertEquals(0, state(200, notice("0", "1", "1")));
    }

    @Test
    public void failuresGiveStateZero() throws Exception {
        // A body that is not a notice object, a 500 status and text that is not JSON all end in
        // state 0.
        assertEquals(0, state(200, "0"));
        assertEquals(0, state(500, notice("1", "1", "1")));
        assertEquals(0, state(200, "not json"));
        // With no active network, initSDK reports 0 without sending anything, as the unchanged
        // request count shows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.requests(PATH).size();
        assertEquals(0, state(200, notice("1", "1", "1")));
        assertEquals(requests, server.requests(PATH).size());
        // Asking to show after a failure reports ShowState 0.
        AnnouncentConfig.showAnnouncement(activity);
        idleUntil(() -> showStates.size() > 0);
        assertEquals(0, (int) showStates.get(0));
    }

    @Test
    public void announcementOpensOnTheServersPageAndQuitCloses() throws Exception {
        // node 2 with num 1 gives a notice that can be shown.
        state(200, notice("1", "2", "1"));
        AnnouncentConfig.showAnnouncement(activity);
        idleUntil(() -> showStates.size() > 0);
        assertEquals(1, (int) showStates.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.announcement_webView);
        // The dialog's WebView loads the nurl from the answer.
        assertEquals("http://notice.example/page.html", shadowOf(web).getLastLoadedUrl());
        // The quit button dismisses the dialog and reports ShowState 3.
        dialog.findViewById(R.id.announcement_quitBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, (int) showStates.get(1));

        // Once onoff is 0, showing reports 2 and opens nothing.
        state(200, notice("0", "2", "1"));
        AnnouncentConfig.showAnnouncement(activity);
        idleUntil(() -> showStates.size() > 2);
        assertEquals(2, (int) showStates.get(2));
    }
}
