// Stand-in for XQRCode (not served here): the capture screen's auto-focus setting.
package com.xuexiang.xqrcode;

public class XQRCode {
    private static long autoFocusInterval;

    public static void setAutoFocusInterval(long interval) {
        autoFocusInterval = interval;
    }
}
