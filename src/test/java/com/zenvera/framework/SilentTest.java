/*
 * Tests the Silent plug-in through HostActivity on three paths. scan opens XQRCode's capture
 * screen, and the tests answer it through the shadow activity. pda_scan on a "DT50" or a "T1"
 * product reports each of the scanner's broadcasts on its kept callback until pda_scan_end.
 * broadcast idles the main looper so receivers have run before the assertions. On T1, the output
 * mode the plug-in switched to is read back from the settings broadcasts it sent.
 */
package com.zenvera.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.meescc.cn.gfgl.R;
import com.xuexiang.xqrcode.ui.CaptureActivity;
import com.zenvera.framework.silent.ScannerInterface;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SilentTest {
    /**
     * Statuses are compared as ordinals because PluginResult stores them as ints.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private HostActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void scanOpensCaptureScreenAndClassifiesItsResult() {
        host.exec("Silent", "scan", "[]");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The plug-in starts the capture screen for result with request code 111; captureResult
        // answers that same intent.
        assertEquals(111, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the started intent to check that the plug-in passed its custom theme through
        // KEY_CAPTURE_THEME.
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        assertEquals(R.style.XQRCodeTheme_Custom, screen.getThemeResId());

        // result_type 1 with a JSON object comes back unchanged with OK.
        captureResult(started.intent, 1, "{\"paperno\":\"P001\"}");
        assertEquals(OK, host.lastResult().getStatus());
        assertEquals("{\"paperno\":\"P001\"}", host.lastResult().getStrMessage());

        host.exec("Silent", "scan", "[]");
        captureResult(shadowOf(host).getNextStartedActivityForResult().intent, 1, "hello");
        // Text that is not JSON still gives an OK result, but its message is an errmsg object
        // asking for a system QR code.
        assertEquals("{\"errmsg\":\"请扫描系统二维码！\"}", host.lastResult().getStrMessage());

        host.exec("Silent", "scan", "[]");
        // result_type 2 (decode failed) gives ERROR with the plug-in's failure text.
        captureResult(shadowOf(host).getNextStartedActivityForResult().intent, 2, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.lastResult().getStatus());
        assertEquals("解析失败", host.lastResult().getStrMessage());
    }

    @Test
    public void dt50ScanReturnsDecodesAndImagesUntilEnd() {
        ShadowBuild.setProduct("DT50");
        host.exec("Silent", "pda_scan", "[]");
        // Called twice on purpose: a single result after one decode shows that a repeat call adds
        // no second listener.
        host.exec("Silent", "pda_scan", "[]");

        broadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6901234567892"));
        assertEquals(1, host.results.size());
        assertEquals("6901234567892", host.lastResult().getStrMessage());
        // A kept callback lets the same pda_scan call take further scans.
        assertTrue(host.lastResult().getKeepCallback());

        // A 4×4 red PNG stands for the scanner's captured image; the reply must be Base64 of a
        // JPEG, recognised by its FF D8 start bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        broadcast(new Intent("scanner_capture_image_result").putExtra("bitmapBytes", png.toByteArray()));
        byte[] jpeg = Base64.decode(host.lastResult().getStrMessage(), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(host.lastResult().getKeepCallback());

        // After pda_scan_end, a decode broadcast adds no result.
        assertScanEnds(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "x"));
    }

    @Test
    public void t1ScanSwitchesToBroadcastOutputAndClassifies() {
        ShadowBuild.setProduct("T1");
        // Every T1 scan must go to this callback id.
        String scanId = host.exec("Silent", "pda_scan", "[]");
        // Mode 1 is broadcast output, per ScannerInterface.
        assertEquals(1, lastOutputMode());

        // An empty value yields no result at all.
        broadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", ""));
        assertEquals(0, host.results.size());
        // The trailing newline is dropped before the text is returned.
        broadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "{\"pk_id\":\"7\"}\n"));
        assertEquals("{\"pk_id\":\"7\"}", host.lastResult().getStrMessage());

        // Each hardware scan goes to the pda_scan call's callback, kept open, even after another call.
        host.exec("Silent", "scan", "[]");
        broadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "hello"));
        assertEquals("{\"errmsg\":\"请扫描系统二维码！\"}", host.lastResult().getStrMessage());
        assertTrue(host.lastResult().getKeepCallback());
        assertEquals(scanId, host.callbackIds.get(host.callbackIds.size() - 1));

        assertScanEnds(new Intent("android.intent.action.SCANRESULT").putExtra("value", "{\"pk_id\":\"8\"}"));
        // pda_scan_end sets the default output back (mode 0).
        assertEquals(0, lastOutputMode());
    }

    /**
     * Ends the scan, expects OK, then sends LATER and checks that the result count does not grow.
     */
    private void assertScanEnds(Intent later) {
        host.exec("Silent", "pda_scan_end", "[]");
        assertEquals(OK, host.lastResult().getStatus());
        int count = host.results.size();
        broadcast(later);
        assertEquals(count, host.results.size());
    }

    private int lastOutputMode() {
        // -1 means no settings broadcast was sent; the loop keeps the last one it finds, so the
        // mode set most recently wins.
        int mode = -1;
        for (Intent sent : shadowOf(host.getApplication()).getBroadcastIntents()) {
            if (ScannerInterface.ACTION_SCANNER_SETTINGS.equals(sent.getAction())) {
                mode = sent.getIntExtra(ScannerInterface.EXTRA_OUTPUT_MODE, -1);
            }
        }
        return mode;
    }

    private void captureResult(Intent request, int type, String data) {
        Intent result = new Intent().putExtra("result_type", type).putExtra("result_data", data);
        // Goes through HostActivity.onActivityResult to the plug-in, as if the capture screen had
        // finished with RESULT_OK.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, result);
    }

    private void broadcast(Intent intent) {
        // Robolectric delivers broadcasts through the main looper, so receivers run only when it
        // is idled.
        host.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
