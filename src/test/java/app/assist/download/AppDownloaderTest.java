/*
 * Drives a PromoteItem whose only app has a downloadUrl through Robolectric's shadow
 * DownloadManager. A click should enqueue a request, show a toast and report the start, and a
 * second click while the download runs should enqueue nothing. Marking the request successful and
 * broadcasting completion should start the package installer. A failed download should report an
 * error and allow a new request.
 */
package app.assist.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sunit.assistanttouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.assist.promote.PromoteItem;
import app.ball.stats.AppUtils;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    private PromoteItem promote;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        app = Device.host("app-7");
        // Only event names are kept, so the assertions check which events fired, not their
        // parameters.
        AppUtils.statsListener = (context, event, params) -> events.add(event);
        // downloadPath is static and outlives each test, so it is reset to keep runs independent.
        AppDownloader.downloadPath = "";
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        promote = new PromoteItem();
        // jumpType 3 with a downloadUrl is the app the tests expect to be downloaded; the file
        // name comes from packageName and versionCode, as com.example.racer-3.apk.
        promote.parseJson(app, new JSONObject("{\"uid\":\"100\",\"sort\":100,\"params\":[{\"gameId\":\"g\","
                + "\"packageName\":\"com.example.racer\",\"versionCode\":3,\"jumpType\":3,"
                + "\"downloadUrl\":\"https://cdn.game-portal.example/racer.apk\"}]}"));
    }

    @After
    public void tearDown() {
        AppUtils.statsListener = null;
    }

    /** A tap after the 200 ms guard; the shadow gives out download ids from 0. */
    private DownloadManager.Request click(long expectedId) {
        // Clearing the stored click time puts the previous tap far in the past, so consecutive
        // calls within one test are not dropped.
        promote.lastPromoteClickTime = 0;
        promote.onClick(app);
        // Runs the work posted to the main looper, so the enqueue and the toast have happened
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no request has that id, which is how the tests detect that a click
        // enqueued nothing.
        return downloads.getRequest(expectedId);
    }

    private void finish(DownloadManager.Request request, int status) {
        // The shadow row's status is set first; the completion broadcast then makes the receiver
        // query it.
        shadowOf(request).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadThenInstall() throws Exception {
        DownloadManager.Request request = click(0);
        assertEquals("https://cdn.game-portal.example/racer.apk", shadowOf(request).getUri().toString());
        // The destination is the app's external "Download" folder.
        File apk = new File(app.getExternalFilesDir("Download"), "com.example.racer-3.apk");
        assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());
        assertEquals(app.getString(R.string.at_toast_start_download), ShadowToast.getTextOfLatestToast());
        assertTrue(events.toString(), events.contains("SDK_ATDownloadStart"));

        // A second tap while id 0 is still pending must not enqueue id 1.
        assertNull(click(1));

        // The test supplies the finished apk itself at the destination.
        assertTrue(apk.createNewFile());
        finish(request, DownloadManager.STATUS_SUCCESSFUL);
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The apk is served under the fileprovider authority's at_downloads path.
        assertEquals("content://com.sunit.assistanttouch.fileprovider/at_downloads/com.example.racer-3.apk",
                installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(events.toString(), events.containsAll(List.of("SDK_ATDownloadFinish", "SDK_ATInstallStart")));

        // Once the apk is finished, a tap enqueues nothing new and starts the installer again for
        // the same file.
        assertNull(click(1));
        assertEquals(installer.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadReportsAndCanRetry() {
        // After a failure the item may retry, so the next tap enqueues id 1.
        finish(click(0), DownloadManager.STATUS_FAILED);
        assertTrue(events.toString(), events.contains("SDK_ATDownloadError"));
        assertNotNull(click(1));
    }
}
