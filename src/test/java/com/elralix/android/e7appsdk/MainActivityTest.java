/*
 * Presses the button on MainActivity's screen and checks that it starts two web requests, each of
 * which logs when it completes.
 */
package com.elralix.android.e7appsdk;

import static org.junit.Assert.assertEquals;
import static testutil.Loopers.idleUntil;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonRunsTwoWebTasksEachLoggingOk() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            server.answer("/", 200, "<html></html>");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The button is the first child of the content frame, because the screen has no layout
            // ids to find it by.
            Button button = (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            button.performClick();
            // The requests finish off the main thread, so the test waits until both log entries
            // exist before reading the server.
            idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").size() == 2);
            List<StandInServer.Request> got = server.requests("/");
            assertEquals(2, got.size());
            assertEquals("http://www.163.com", got.get(0).url);
            // The second entry logged under the MainActivity tag must read "OK1".
            assertEquals("OK1", ShadowLog.getLogsForTag("MainActivity").get(1).msg);
        } finally {
            server.stop();
        }
    }
}
