/*
 * Switches the scan service's output by broadcast: setOutputMode sends ACTION_SCANNER_SETTINGS
 * with the mode as an int extra, through the Context given at construction.
 */
package com.zenvera.framework.silent;

import android.content.Context;
import android.content.Intent;

/**
 * 扫描头服务接口（T1）：通过广播设置扫描服务的输出方式
 */
public class ScannerInterface {
    // 扫描服务设置广播
    public static final String ACTION_SCANNER_SETTINGS = "com.android.scanner.service_settings";
    // 输出方式：0 默认输出，1 广播输出（android.intent.action.SCANRESULT，extra: value）
    public static final String EXTRA_OUTPUT_MODE = "scanner_output_mode";

    private final Context context;

    public ScannerInterface(Context context) {
        this.context = context;
    }

    /**
     * Nothing comes back to confirm the switch; SilentTest learns the mode by reading the sent
     * intents.
     */
    public void setOutputMode(int mode) {
        Intent intent = new Intent(ACTION_SCANNER_SETTINGS);
        intent.putExtra(EXTRA_OUTPUT_MODE, mode);
        context.sendBroadcast(intent);
    }
}
