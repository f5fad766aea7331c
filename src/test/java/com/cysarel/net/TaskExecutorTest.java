/*
 * Drives TaskExecutor's tracking requests and HtmlFetcher against a StandInServer, which records
 * every request by its full URL and answers with whatever status and body was set for that path.
 * The server is started before each test and stopped after it, so recorded requests never carry
 * over. Requests run off the test thread, so each test waits on the server for an expected count
 * instead of assuming when a request arrives.
 */
package com.cysarel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means the request counts asserted below start at zero.
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pingsCarryTimestampAndExtraQuery() throws Exception {
        server.answer("/ping", 200, "");
        TaskExecutor.getInstance().request("http://track.example/ping?a=1");
        TaskExecutor.getInstance().requestWithTimestamp("http://track.example/ping?b=2", true);
        // requestAll appends the extra query pieces that contain '=', so "y" is dropped and "c=3"
        // becomes "c=3&x=1&z=2".
        TaskExecutor.getInstance().requestAll(Arrays.asList("http://track.example/ping?c=3"), "x=1", "y", "z=2");
        // The three requests may arrive in any order, so the URLs are checked with contains
        // instead of by position.
        List<StandInServer.Request> got = server.await("/ping", 3);
        assertEquals(3, got.size());
        List<String> urls = new ArrayList<String>();
        for (StandInServer.Request r : got) urls.add(r.url);
        assertTrue(urls.toString(), urls.contains("http://track.example/ping?a=1"));
        assertTrue(urls.toString(), urls.contains("http://track.example/ping?c=3&x=1&z=2"));
        // A 13-digit timestamp is a millisecond clock; the regex runs over the list's printed
        // form, so the URL must end at a ',' or ']'.
        assertTrue(urls.toString(), urls.toString().matches(".*\\?b=2&client_timestamp=\\d{13}[,\\]].*"));
    }

    @Test
    public void failingAnswerIsRetriedWithRetryInfo() throws Exception {
        server.answer("/flaky", 503, "");
        TaskExecutor.getInstance().request("http://track.example/flaky?a=1");
        // The answer is switched to 200 only after the first attempt is seen, so the retry is the
        // request that succeeds.
        server.await("/flaky", 1);
        server.answer("/flaky", 200, "");
        List<StandInServer.Request> got = server.await("/flaky", 2);
        assertEquals("http://track.example/flaky?a=1", got.get(0).url);
        // The retry is the original URL plus retry_info, with the attempt number 1 followed by
        // error details.
        assertTrue(got.get(1).url, got.get(1).url.startsWith("http://track.example/flaky?a=1&retry_info=1:error"));
        // The pause gives any further retry time to arrive; exactly two requests shows retrying
        // stops after the success.
        Thread.sleep(300);
        assertEquals(2, server.requests("/flaky").size());
    }

    @Test
    public void htmlIsFetchedAndAFailingUrlGivesNull() {
        server.answer("/page.html", 200, "<html>广告</html>");
        assertEquals("<html>广告</html>", HtmlFetcher.fetchHtml("http://pages.example/page.html"));
        // A path the server was not told to answer makes fetchHtml return null instead of
        // throwing.
        assertNull(HtmlFetcher.fetchHtml("http://pages.example/missing.html"));
    }
}
