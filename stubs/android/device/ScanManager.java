// Stand-in for the DT50's platform scanner (a device, not served here): keeps the scanner's
// state and nothing more. Its decodes arrive as broadcasts, as on the device.
package android.device;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private final Map<Integer, String> parameters = new HashMap<>();
    private boolean scannerOpen;
    private boolean decoding;
    private int outputMode;

    public boolean getScannerState() {
        return scannerOpen;
    }

    public boolean openScanner() {
        scannerOpen = true;
        decoding = true;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = parameters.getOrDefault(ids[i], "");
        }
        return values;
    }

    public boolean stopDecode() {
        decoding = false;
        return true;
    }
}
