/*
 * Covers the ad SDK's event reporting, download completion and package-open handling, all sharing
 * one AdDatabase and a StandInServer. Rows are written straight into the "adrecord" table to set
 * up what a download or install looks for. Event reports are sent by the ADEventReport service,
 * which other components start with an AdEvent in the "entity" extra; the tests read those service
 * starts back from the application shadow. Each test relies on Robolectric recording started
 * services and activities instead of running them, so what would have been launched can be
 * dequeued and checked one at a time.
 */
package com.galrovel.android.sdk.zplayad.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Loopers.idleUntil;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galrovel.android.sdk.zplayad.media.entity.AdEvent;
import com.galrovel.android.sdk.zplayad.media.module.service.ADEventReport;
import com.galrovel.android.sdk.zplayad.media.module.service.OpenPkgService;
import com.galrovel.android.sdk.zplayad.media.util.db.AdDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZplayadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    private AdDatabase db;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The database is a singleton on the application, so rows inserted here are the ones the
        // services and receivers query.
        db = AdDatabase.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the download id, package name and save path vary; the other columns are fixed and come
     * back as the fields of any event built from the row.
     */
    private void insert(String downloadId, String pkg, String savePath) {
        ContentValues v = new ContentValues();
        v.put("downloadid", downloadId);
        v.put("packagename", pkg);
        v.put("appkey", "key1");
        v.put("uuid", "u1");
        v.put("requestid", "r1");
        v.put("adid", "ad1");
        v.put("title", "Game");
        v.put("savepath", savePath);
        v.put("initbackdata", "i1");
        v.put("requestbackdata", "q1");
        db.getWritableDatabase().insert("adrecord", null, v);
    }

    private AdEvent startedEvent() {
        Intent started = shadowOf(app).getNextStartedService();
        // Returns null once no more services were started, which lets a test prove that only one
        // event was raised.
        return started == null ? null : (AdEvent) started.getSerializableExtra("entity");
    }

    private ADEventReport report(int type) throws Exception {
        // Positional fields: app key, uuid, request id, ad id, title, type, then screen status 1,
        // display time 30, display status 2, and the two back-data strings. The space in "i 1" and
        // in the display URL checks encoding.
        AdEvent event = new AdEvent("key1", "u1", "r1", "ad1", "Game", type, 1, 30, 2, "i 1", "q1",
                new String[]{"http://track.example/disp?a=x y&b"}, new String[]{"http://track.example/click?c=1"});
        ServiceController<ADEventReport> service = Robolectric.buildService(ADEventReport.class,
                new Intent(app, ADEventReport.class).putExtra("entity", event)).create().startCommand(0, 1);
        // The service finishes on another thread, so the helper returns only once it has stopped
        // itself.
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    @Test
    public void eventIsReportedWithItsParamsAndThirdPartyUrlsByType() throws Exception {
        server.answer("/ad/event.php", 200, "ok");
        assertTrue(shadowOf(report(4)).isStoppedBySelf());
        StandInServer.Request sent = server.requests("/ad/event.php").get(0);
        // The event goes as a form-encoded POST: "i 1" becomes "i+1", and the title is not sent.
        assertEquals("POST", sent.method);
        assertEquals("appKey=key1&uuid=u1&requestId=r1&adId=ad1&type=4&screenStatus=1&dispTime=30&dispStatus=2"
                + "&initBackData=i+1&requestBackData=q1", sent.body);
        // Type 4 hits the display URLs, with each value encoded and a bare "b" given an empty
        // value.
        assertEquals("http://track.example/disp?a=x+y&b=", server.await("/disp", 1).get(0).url);

        report(5);
        assertEquals("http://track.example/click?c=1", server.await("/click", 1).get(0).url);
        // A failed report still stops the service; other types hit no third party.
        server.answer("/ad/event.php", 500, "");
        // Type 7 under a 500 answer still returns, because report waits for the service to stop
        // itself.
        report(7);
        assertEquals(3, server.requests("/ad/event.php").size());
        // After a pause, no third-party URL has been hit a second time, so types 5 and 7 add no
        // display hit and type 7 adds no click.
        Thread.sleep(200);
        assertEquals(1, server.requests("/disp").size());
        assertEquals(1, server.requests("/click").size());
    }

    @Test
    public void downloadCompleteUpdatesTheRecordAndSendsTheEvent() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        File apk = tmp.newFile("game.apk");
        // Robolectric's DownloadManager does not download anything; the statuses are forced
        // afterwards so one download counts as done and one as failed.
        long done = dm.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/game.apk"))
                .setDestinationUri(Uri.fromFile(apk)));
        long failed = dm.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/other.apk"))
                .setDestinationUri(Uri.fromFile(tmp.newFile("other.apk"))));
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(done))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(dm).getRequest(failed))).setStatus(DownloadManager.STATUS_FAILED);
        // The save paths stored here are the planned ones; only a successful download should
        // replace its path.
        insert(String.valueOf(done), "com.example.download", "/planned/game.apk");
        insert(String.valueOf(failed), "com.example.other", "/planned/other.apk");

        // A failed download, an id with no record and a successful one are broadcast in that
        // order, with idling after each so they are handled one at a time.
        for (long id : new long[]{failed, 4242L, done}) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idleUntil(() -> true);
        }
        assertEquals("/planned/other.apk", db.queryRecord("downloadid", String.valueOf(failed)).getSavePath());
        // The successful record now holds the file that DownloadManager actually wrote.
        assertEquals(apk.getAbsolutePath(), db.queryRecord("downloadid", String.valueOf(done)).getSavePath());
        // The only event raised is a type 7 built from the record's fields.
        AdEvent event = startedEvent();
        assertEquals(7, event.getType());
        assertEquals("key1", event.getAppKey());
        assertNull(startedEvent());
        // Completion also opens the package installer on the downloaded file.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }

    @Test
    public void openedPackageIsReportedCleanedUpAndLaunchedOnce() throws Exception {
        File apk = tmp.newFile("game.apk");
        insert("77", "com.example.game", apk.getPath());
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // The service is started twice for the same package.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildService(OpenPkgService.class,
                    new Intent(app, OpenPkgService.class).putExtra("pkg", "com.example.game")).create().startCommand(0, 1);
        }
        // One type 8 event with display time 9999 is raised, and the second start adds no event.
        AdEvent event = startedEvent();
        assertEquals(8, event.getType());
        assertEquals(9999, event.getDispTime());
        assertNull(startedEvent());
        // Opening the package deletes its apk file and its database row.
        assertFalse(apk.exists());
        assertNull(db.queryRecord("packagename", "com.example.game"));
        // The game's launcher activity is started once, and not again by the second start.
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void encodeParamsEncodesValuesOnly() {
        // Only the parts after '?' are encoded: the space becomes '+', and a key with no '=' gets
        // an empty value.
        assertEquals("p?a=x+y&b=", ADEventReport.encodeParams("p?a=x y&b"));
        // Values are percent-encoded as UTF-8, so one Chinese character becomes three bytes.
        assertEquals("k=%E4%BD%A0&c=", ADEventReport.encodeParams("k=你&c=d=e"));
    }
}
