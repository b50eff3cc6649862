/*
 * Drives HostActivity the way a page would and prints what happens instead of asserting it.
 * Location runs first against a MockWebServer with two queued replies; the GPS fixes come from
 * LocationTest's helpers. The test waits for the batch's response to be handled before stopping,
 * and only then does the Silent scan on a T1. Each plugin result is printed by HostActivity, and
 * each request body by printBody.
 */
package com.zenvera.framework;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The example run (not in the default test suite): opens the host, tracks three GPS fixes against a
 * local server, stops, then scans once on a T1, printing the plug-ins' results and the server's bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Gives every sound the plug-ins play a 200 ms duration and no preparation delay, so
        // Robolectric's media player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MockWebServer server = new MockWebServer();
        // The first reply is for the batch sent on the third fix, the second for whatever stop
        // sends; if stop sends nothing, the wait below ends after two seconds and prints
        // "nothing".
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Granted after setup but before startLocation; without the fine permission no fix would
        // be tracked (see LocationTest.failedFixPlaysA1).
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        host.exec("Location", "startLocation", "[{\"url\":\"" + server.url("/track")
                + "\",\"driveruserid\":\"driver-1\",\"drivertel\":\"13800000000\"}]");
        // Runs what startLocation posted to the main looper before the first fix arrives.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3; i++) {
            // Latitudes 30.000, 30.001 and 30.002; the third fix completes a batch of three and
            // triggers the upload taken next.
            LocationTest.fix(host, 30.0 + i * 0.001, 120.0, 10);
        }
        printBody(server.takeRequest(5, TimeUnit.SECONDS));
        // The plugin drops uploaded points only when the response is handled on OkHttp's thread;
        // waiting keeps stopLocation from sending them again.
        LocationTest.awaitResponseHandled(host);
        host.exec("Location", "stopLocation", "[]");
        printBody(server.takeRequest(2, TimeUnit.SECONDS));
        server.shutdown();

        // The product name chooses Silent's scanner path; "T1" takes the broadcast-output one that
        // the SCANRESULT intent below feeds.
        ShadowBuild.setProduct("T1");
        host.exec("Silent", "pda_scan", "[]");
        // The trailing newline is removed by the plugin before it classifies the text, as
        // SilentTest's pk_id case shows.
        host.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "{\"paperno\":\"P-0001\"}\n"));
        ShadowLooper.idleMainLooper();
        host.exec("Silent", "pda_scan_end", "[]");
    }

    private static void printBody(RecordedRequest request) {
        System.out.println("server received: " + (request == null ? "nothing" : request.getBody().readUtf8()));
    }
}
