// Stand-in for XQRCode's camera capture screen (not served here): it opens with the theme passed
// in KEY_CAPTURE_THEME. The camera and its decoder are the device's; the screen's result carries
// the extras result_type (1 decoded, 2 failed) and result_data.
package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String KEY_CAPTURE_THEME = "com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_CAPTURE_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
    }
}
