/*
 * Tests the Location plug-in through HostActivity. startLocation takes url, driveruserid and
 * drivertel; the tests feed GPS fixes to Robolectric's LocationManager and read each upload from a
 * MockWebServer as the JSON array in transferPointInfo. Sounds are checked against the data
 * sources Robolectric's media player was given, and toasts and notifications through their
 * shadows. Responses are handled on OkHttp's thread, so the tests poll with await and
 * awaitResponseHandled, which watches the plug-in's private uploadPoints list, rather than only
 * idling the looper. tearDown waits for that list to empty before shutting the server down.
 */
package com.zenvera.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.meescc.cn.gfgl.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    private final MockWebServer server = new MockWebServer();
    /**
     * Every sound source the plug-in hands a media player, recorded by the provider in setUp;
     * played() looks raw resources up in it.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
    private HostActivity host;

    @Before
    public void setUp() throws IOException {
        // Recording the source is how played() tells which sound ran; each is 200 ms long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        server.start();
        // Created, started and resumed, so onCreate has already built the PluginManager.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        awaitResponseHandled(host);
        server.shutdown();
    }

    @Test
    public void tracksUploadsEveryThreePointsAndTheRestAtStop() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(FINE, BACKGROUND);
        // Starting the track is expected to play a3 once the main looper has been idled.
        start(server.url("/track").toString());
        assertTrue(played(R.raw.a3));

        // Queued before the fixes so that the batch sent on the third fix is answered "ok".
        server.enqueue(new MockResponse().setBody("ok"));
        fix(30.000, 120.0, 10);
        fix(30.001, 120.0, 10);
        fix(30.002, 120.0, 10);
        // The third fix completes a batch of three; takeRequest waits up to five seconds because
        // the upload runs on OkHttp's thread.
        JSONArray batch = points(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(3, batch.length());
        JSONObject second = batch.getJSONObject(1);
        assertEquals("u1", second.getString("driveruserid"));
        assertEquals("13800000000", second.getString("drivertel"));
        assertEquals(30.001, second.getDouble("latitude"), 1e-9);
        assertEquals(120.0, second.getDouble("longitude"), 1e-9);
        // Batch points carry overPoint "0"; points sent at stop carry "1", as the end of this test
        // checks.
        assertEquals("0", second.getString("overPoint"));

        // Each fix's distance shows as a toast and in the tracking notification.
        double expected = AMapUtils.calculateLineDistance(new LatLng(30.000, 120.0), new LatLng(30.001, 120.0))
                + AMapUtils.calculateLineDistance(new LatLng(30.001, 120.0), new LatLng(30.002, 120.0));
        // Two 0.001° steps of latitude come to roughly 222 m, printed with exactly two decimals by
        // "#.00".
        String distance = new DecimalFormat("#.00").format(expected);
        assertEquals("行驶距离：" + distance + "m", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = host.getSystemService(NotificationManager.class);
        // The first posted notification is taken as the tracking one; its icon is the one the
        // plug-in gave GaodeEntity.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentText().toString().contains(distance));
        assertEquals(R.mipmap.icon, shown.getSmallIcon().getResId());

        // The first batch must be dropped before the fourth fix, or stop would send it again with
        // that fix.
        awaitResponseHandled(host);
        server.enqueue(new MockResponse().setBody("ok"));
        fix(30.003, 120.0, 10);
        // Stop uploads the one leftover point at once, without waiting for a full batch of three.
        host.exec("Location", "stopLocation", "[]");
        assertTrue(played(R.raw.a4));
        JSONArray rest = points(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(1, rest.length());
        assertEquals(30.003, rest.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals("1", rest.getJSONObject(0).getString("overPoint"));
    }

    @Test
    public void dropsInaccurateFixes() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(FINE, BACKGROUND);
        start(server.url("/track").toString());
        server.enqueue(new MockResponse().setBody("ok"));
        fix(30.000, 120.0, 10);
        // Accuracy 500 is rejected while 10 passes; the plug-in's threshold lies somewhere between
        // the two values.
        fix(30.001, 120.0, 500);
        fix(30.002, 120.0, 10);
        host.exec("Location", "stopLocation", "[]");
        JSONArray sent = points(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(2, sent.length());
        // The rejected fix leaves no gap: index 1 holds the third fix.
        assertEquals(30.002, sent.getJSONObject(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void failedUploadPlaysA2AndItsPointsGoAgainAtStop() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(FINE, BACKGROUND);
        // The port is kept for a later server; shutting this one now makes the first upload fail
        // to connect.
        int port = server.getPort();
        server.shutdown();
        start("http://127.0.0.1:" + port + "/track");
        fix(30.000, 120.0, 10);
        fix(30.001, 120.0, 10);
        fix(30.002, 120.0, 10);
        // The failure comes back on OkHttp's thread; the main looper is idled on each poll so that
        // anything the plug-in posts there runs before a2 is checked.
        assertTrue(await(() -> {
            ShadowLooper.idleMainLooper();
            return played(R.raw.a2);
        }));

        MockWebServer again = new MockWebServer();
        again.enqueue(new MockResponse().setBody("ok"));
        // Same port as the URL tracking was started with, so stop reaches it.
        again.start(port);
        try {
            host.exec("Location", "stopLocation", "[]");
            // All three points of the failed batch go out again at stop.
            assertEquals(3, points(again.takeRequest(5, TimeUnit.SECONDS)).length());
            awaitResponseHandled(host);
        } finally {
            again.shutdown();
        }
    }

    @Test
    public void refusedUploadKeepsItsPointsForTheNextBatch() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(FINE, BACKGROUND);
        start(server.url("/track").toString());
        // The first batch is refused with a 500 and the second answered "ok"; replies are served
        // in queue order.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("ok"));
        fix(30.000, 120.0, 10);
        fix(30.001, 120.0, 10);
        fix(30.002, 120.0, 10);
        assertEquals(3, points(server.takeRequest(5, TimeUnit.SECONDS)).length());
        // Waits up to five seconds for a log under the tag "okHttp" before more fixes arrive; the
        // outcome is not asserted.
        await(() -> !ShadowLog.getLogsForTag("okHttp").isEmpty());

        fix(30.003, 120.0, 10);
        fix(30.004, 120.0, 10);
        fix(30.005, 120.0, 10);
        // Six points: the three from the refused batch plus the three new ones.
        assertEquals(6, points(server.takeRequest(5, TimeUnit.SECONDS)).length());
    }

    @Test
    public void failedFixPlaysA1() {
        // Nothing is granted here, so tracking gets no fix; a1 is expected once start() has idled
        // the main looper.
        start(server.url("/track").toString());
        assertTrue(played(R.raw.a1));
    }

    @Test
    public void startWithoutUrlIsInvalidAction() {
        host.exec("Location", "startLocation", "[{\"driveruserid\":\"u1\",\"drivertel\":\"1\"}]");
        // url is required; without it startLocation is answered with INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.lastResult().getStatus());
    }

    @Test
    public void permissionHints() {
        // With nothing granted and a rationale flag on FINE, start asks for the permission and
        // shows the location-permission toast.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        start(server.url("/track").toString());
        assertNotNull(shadowOf(host).getLastRequestedPermission());
        assertEquals("请开启定位权限", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With FINE granted but BACKGROUND flagged for rationale, the toast asking to always allow
        // location appears instead.
        shadowOf(host.getApplication()).grantPermissions(FINE);
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, true);
        start(server.url("/track").toString());
        assertEquals("请始终允许定位，否则应用退到后台或手机锁屏后无法记录信息", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling afterwards runs whatever startLocation posted to the main looper.
     */
    private void start(String url) {
        host.exec("Location", "startLocation",
                "[{\"url\":\"" + url + "\",\"driveruserid\":\"u1\",\"drivertel\":\"13800000000\"}]");
        ShadowLooper.idleMainLooper();
    }

    private void fix(double latitude, double longitude, float accuracy) {
        fix(host, latitude, longitude, accuracy);
    }

    /** Plays the device: a GPS fix, stamped after the tracker's minimum interval. */
    static void fix(HostActivity host, double latitude, double longitude, float accuracy) {
        // Moves the looper clock five seconds ahead, past the 2000 ms minimum time GaodeEntity
        // requests from LocationManager, and runs any task that is due.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the registered listeners; idling afterwards runs callbacks they
        // queued on the main looper.
        shadowOf(host.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    private boolean played(int rawId) {
        return played.contains(DataSource.toDataSource("android.resource://" + host.getPackageName() + "/" + rawId));
    }

    private static JSONArray points(RecordedRequest request) throws Exception {
        assertNotNull("no upload", request);
        // The body is a JSON object whose transferPointInfo member is a string holding the array,
        // so it is parsed twice.
        return new JSONArray(new JSONObject(request.getBody().readUtf8()).getString("transferPointInfo"));
    }

    // The plugin drops its sent points when a successful response arrives, on OkHttp's thread.
    static void awaitResponseHandled(HostActivity host) throws Exception {
        // Reads the private uploadPoints field by name; renaming that field makes this fail with
        // NoSuchFieldException.
        java.lang.reflect.Field field = host.pluginManager.getPlugin("Location").getClass().getDeclaredField("uploadPoints");
        field.setAccessible(true);
        List<?> pending = (List<?>) field.get(host.pluginManager.getPlugin("Location"));
        // Fails the test if points are still pending after five seconds.
        assertTrue(await(pending::isEmpty));
    }

    /** Waits up to five seconds for DONE, which OkHttp's thread brings about; tells whether it came. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms; the final check after the loop lets a condition met during the last
        // sleep still count.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
