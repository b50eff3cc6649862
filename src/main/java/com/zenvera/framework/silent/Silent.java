package com.zenvera.framework.silent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Symbology;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.meescc.cn.gfgl.R;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class Silent extends CordovaPlugin {

    private static final String TAG = "Silent";
    private static Map<String, BarcodeHolder> mBarcodeMap = new HashMap<String, BarcodeHolder>();
    private JSONArray requestArgs;
    private CallbackContext callbackContext;
    private ScannerInterface scanner;
    private IntentFilter intentFilter;


    public static final String KEY_CAPTURE_THEME = "com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME";
    public static final int REQUEST_CODE = 195543262;
    public static final int REQUEST_CODE_SILENT = 1;
    public static final int REQUEST_CODE_SCAN = 111;
    public static final int DENIED = 0;
    public static final int GRANTED = 1;
    private int mCameraPermission = 0;
    private int mWritePermission = 0;
    private boolean mInterrupt = false;
    public PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
    private CallbackContext mCallback = null;
    private static final int PERMISSIONS_REQUEST_CODE = 10086;
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";

    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";
    private static final String ACTION_DECODE_IMAGE_REQUEST = "action.scanner_capture_image";

    private static final String PDA_SCAN_END = "pda_scan_end";   //关闭扫描头

    // These tags cannot be changed
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String BARCODE_TYPE_TAG = "barcodeType";

    private static final String DECODE_OUTPUT_MODE = "decode_output_mode";
    private static final int DECODE_OUTPUT_MODE_INTENT = 0;
    private static final int DECODE_OUTPUT_MODE_FOCUS = 1;

    private static final String DECODE_CAPTURE_IMAGE_SHOW = "scan_capture_image";
    private static final String DECODE_CAPTURE_IMAGE_KEY = "bitmapBytes";

    private static Symbology[] BARCODE_SUPPORT_SYMBOLOGY = {Symbology.AZTEC, Symbology.CHINESE25, Symbology.CODABAR, Symbology.CODE11, Symbology.CODE32,
            Symbology.CODE39, Symbology.CODE93, Symbology.CODE128, Symbology.COMPOSITE_CC_AB, Symbology.COMPOSITE_CC_C, Symbology.DATAMATRIX, Symbology.DISCRETE25,
            Symbology.EAN8, Symbology.EAN13, Symbology.GS1_14, Symbology.GS1_128, Symbology.GS1_EXP, Symbology.GS1_LIMIT, Symbology.INTERLEAVED25, Symbology.MATRIX25, Symbology.MAXICODE,
            Symbology.MICROPDF417, Symbology.MSI, Symbology.PDF417, Symbology.POSTAL_4STATE, Symbology.POSTAL_AUSTRALIAN, Symbology.POSTAL_JAPAN,
            Symbology.POSTAL_KIX, Symbology.POSTAL_PLANET, Symbology.POSTAL_POSTNET, Symbology.POSTAL_ROYALMAIL, Symbology.POSTAL_UPUFICS, Symbology.QRCODE, Symbology.TRIOPTIC, Symbology.UPCA,
            Symbology.UPCE, Symbology.UPCE1, Symbology.NONE};

    private static final String SCAN = "scan";
    private static final String PDA_SCAN = "pda_scan";
    private static final String STARTSILENT = "startSilent";

    private ScanManager mScanManager = null;
    private BroadcastReceiver scanReceiver;
    private String decodeAction;

    private int[] BARCODE_SYMBOLOGY = {
            32, 45, 5, 46, 26, 1, 7, 8, 44, 43,
            48, 23, 2, 12, 11, 17, 42, 19, 18, 49,
            4, 3, 24, 29, 14, 22, 36, 39, 41, 40,
            34, 35, 38, 37, 31, 25, 9, 10, 47, 0,
            6, 13, 15, 16, 20, 21, 27, 28, 30, 33
    };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        this.requestArgs = args;
        System.out.println(args);
        System.out.println(action);
        try {
            if (action.equals(SCAN)) {//扫码功能
                XQRCode.setAutoFocusInterval(1500L);

                Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);

                intent.putExtra(KEY_CAPTURE_THEME, R.style.XQRCodeTheme_Custom);
                cordova.startActivityForResult(this, intent, REQUEST_CODE_SCAN);

                return true;
            } else if (action.equals(PDA_SCAN)) {//PDA 扫码功能
                mCallback = callbackContext;
                if (scanReceiver != null) {
                    cordova.getActivity().unregisterReceiver(scanReceiver);
                }
                if (Build.PRODUCT.equals("DT50")) {
                    initDT50Scanner();
                } else if (Build.PRODUCT.equals("T1")) {
                    initScanner();
                }

                return true;
            } else if (action.equals(PDA_SCAN_END)) {//PDA 扫码功能结束
                if (Build.PRODUCT.equals("DT50")) {
                    endDT50Scanner();
                } else if (Build.PRODUCT.equals("T1")) {
                    endScanner();
                }

                callbackContext.success();

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.toString());
            return true;
        }
        return false;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {

            case REQUEST_CODE_SCAN:

                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    // compare it to a constant, result type
                    if (bundle != null) {
                        if (bundle.getInt("result_type") == 1) {
                            String text = bundle.getString("result_data");
                            System.out.println(text);

                            if (text.indexOf("paperno") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.length() == 30) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.length() == 22) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("enterId") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("drivertel") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("packageCode") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("pk_id") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("ewmwb") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("ssewmwb") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else if (text.indexOf("countryPlanNo") >= 0) {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);
                                this.callbackContext.success(text);
                            } else {
                                mPlugin.setKeepCallback(true);
                                this.callbackContext.sendPluginResult(mPlugin);

                                JsonObject obj = new JsonObject();
                                obj.addProperty("errmsg", "请扫描系统二维码！");

                                this.callbackContext.success(obj.toString());
                            }
                        } else if (bundle.getInt("result_type") == 2) {
                            mPlugin.setKeepCallback(true);
                            this.callbackContext.sendPluginResult(mPlugin);
                            this.callbackContext.error("解析失败");
                        }
                    }
                }

                break;
        }
    }

    //静默扫码
    private void endScanner() {
        if (scanReceiver != null) {
            cordova.getActivity().unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }

        if (scanner != null) {
            scanner.setOutputMode(0);
        }
    }

    //静默扫码
    private void endDT50Scanner() {
        if (scanReceiver != null) {
            cordova.getActivity().unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }

        if (mScanManager != null) {
            mScanManager.stopDecode();
        }
    }

    //静默扫码
    private void initScanner() {
        scanner = new ScannerInterface(cordova.getContext());
        scanner.setOutputMode(1);

        intentFilter = new IntentFilter();
        intentFilter.addAction(RES_ACTION);
        scanReceiver = new ScannerResultReceiver();

        cordova.getActivity().registerReceiver(scanReceiver, intentFilter);
    }

    //重点：注册广播接收者
    private void initDT50Scanner() {
        mScanManager = new ScanManager();
        boolean isScanOPen = mScanManager.getScannerState();

        if (!isScanOPen) {
            mScanManager.openScanner();
        }

        initBarcodeParameters();

        mScanManager.switchOutputMode(DECODE_OUTPUT_MODE_INTENT);

        IntentFilter filter = new IntentFilter();
        // scan intent action and capture image show settings
        int[] idbuf = new int[]{200000, 200002};
        String[] value_buf = mScanManager.getParameterString(idbuf);
        if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
            filter.addAction(value_buf[0]);
            decodeAction = value_buf[0];
        } else {
            filter.addAction(ACTION_DECODE);
            decodeAction = ACTION_DECODE;
        }

        filter.addAction(ACTION_CAPTURE_IMAGE);

        scanReceiver = new ScannerResultReceiver();

        cordova.getActivity().registerReceiver(scanReceiver, filter);

    }

    private void initBarcodeParameters() {
        mBarcodeMap.clear();
        BarcodeHolder holder = new BarcodeHolder();
        // AZTEC
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2840};
        holder.mParaKeys = new String[]{"AZTEC_ENABLE"};
        mBarcodeMap.put(Symbology.AZTEC + "", holder);
        // CHINESE25
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{276};
        holder.mParaKeys = new String[]{"C25_ENABLE"};
        mBarcodeMap.put(Symbology.CHINESE25 + "", holder);
        // CODABAR
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeNOTIS = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeCLSI = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{768, 800, 801, 773, 774};
        holder.mParaKeys = new String[]{"CODABAR_ENABLE", "CODABAR_LENGTH1", "CODABAR_LENGTH2", "CODABAR_NOTIS", "CODABAR_CLSI"};
        mBarcodeMap.put(Symbology.CODABAR + "", holder);
        // CODE11
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeCheckDigit = new ListPreference(cordova.getContext());
        holder.mParaIds = new int[]{522, 548, 549, 524};
        holder.mParaKeys = new String[]{"CODE11_ENABLE", "CODE11_LENGTH1", "CODE11_LENGTH2", "CODE11_SEND_CHECK"};
        mBarcodeMap.put(Symbology.CODE11 + "", holder);
        // CODE32
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{272};
        holder.mParaKeys = new String[]{"CODE32_ENABLE"};
        mBarcodeMap.put(Symbology.CODE32 + "", holder);
        // CODE39
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeChecksum = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSendCheck = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeFullASCII = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{256, 288, 289, 258, 259, 261};
        holder.mParaKeys = new String[]{"CODE39_ENABLE", "CODE39_LENGTH1", "CODE39_LENGTH2", "CODE39_ENABLE_CHECK", "CODE39_SEND_CHECK", "CODE39_FULL_ASCII"};
        mBarcodeMap.put(Symbology.CODE39 + "", holder);
        // CODE93
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mParaIds = new int[]{1024, 1056, 1057};
        holder.mParaKeys = new String[]{"CODE93_ENABLE", "CODE93_LENGTH1", "CODE93_LENGTH2"};
        mBarcodeMap.put(Symbology.CODE93 + "", holder);
        // CODE128
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeISBT = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1032, 1060, 1061, 1064};
        holder.mParaKeys = new String[]{"CODE128_ENABLE", "CODE128_LENGTH1", "CODE128_LENGTH2", "CODE128_CHECK_ISBT_TABLE"};
        mBarcodeMap.put(Symbology.CODE128 + "", holder);
        // COMPOSITE_CC_AB
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2608};
        holder.mParaKeys = new String[]{"COMPOSITE_CC_AB_ENABLE"};
        mBarcodeMap.put(Symbology.COMPOSITE_CC_AB + "", holder);
        // COMPOSITE_CC_C
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2624};
        holder.mParaKeys = new String[]{"COMPOSITE_CC_C_ENABLE"};
        mBarcodeMap.put(Symbology.COMPOSITE_CC_C + "", holder);
        // DATAMATRIX
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2816};
        holder.mParaKeys = new String[]{"DATAMATRIX_ENABLE"};
        mBarcodeMap.put(Symbology.DATAMATRIX + "", holder);
        // D25
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{512};
        holder.mParaKeys = new String[]{"D25_ENABLE"};
        mBarcodeMap.put(Symbology.DISCRETE25 + "", holder);
        // EAN8
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1304};
        holder.mParaKeys = new String[]{"EAN8_ENABLE"};
        mBarcodeMap.put(Symbology.EAN8 + "", holder);
        // EAN13
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeBookland = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1296, 1300};
        holder.mParaKeys = new String[]{"EAN13_ENABLE", "EAN13_BOOKLANDEAN"};
        mBarcodeMap.put(Symbology.EAN13 + "", holder);
        // GS1_14
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2048};
        holder.mParaKeys = new String[]{"GS1_14_ENABLE"};
        mBarcodeMap.put(Symbology.GS1_14 + "", holder);
        // GS1_128
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1036};
        holder.mParaKeys = new String[]{"CODE128_GS1_ENABLE"};
        mBarcodeMap.put(Symbology.GS1_128 + "", holder);
        // GS1_EXP
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mParaIds = new int[]{2064, 2084, 2085};
        holder.mParaKeys = new String[]{"GS1_EXP_ENABLE", "GS1_EXP_LENGTH1", "GS1_EXP_LENGTH2"};
        mBarcodeMap.put(Symbology.GS1_EXP + "", holder);
        // GS1_LIMIT
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2056};
        holder.mParaKeys = new String[]{"GS1_LIMIT_ENABLE"};
        mBarcodeMap.put(Symbology.GS1_LIMIT + "", holder);
        // Interleaved25
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeChecksum = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSendCheck = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{528, 552, 553, 530, 531};
        holder.mParaKeys = new String[]{"I25_ENABLE", "I25_LENGTH1", "I25_LENGTH2", "I25_ENABLE_CHECK", "I25_SEND_CHECK"};
        mBarcodeMap.put(Symbology.INTERLEAVED25 + "", holder);
        // M25
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{520};
        holder.mParaKeys = new String[]{"M25_ENABLE"};
        mBarcodeMap.put(Symbology.MATRIX25 + "", holder);
        // MAXICODE
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2824};
        holder.mParaKeys = new String[]{"MAXICODE_ENABLE"};
        mBarcodeMap.put(Symbology.MAXICODE + "", holder);
        // MICROPDF417
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2568};
        holder.mParaKeys = new String[]{"MICROPDF417_ENABLE"};
        mBarcodeMap.put(Symbology.MICROPDF417 + "", holder);
        // MSI
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeLength1 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeLength2 = new EditTextPreference(cordova.getContext());
        holder.mBarcodeSecondChecksum = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSendCheck = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSecondChecksumMode = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1544, 1572, 1573, 1546, 1547, 1548};
        holder.mParaKeys = new String[]{"MSI_ENABLE", "MSI_LENGTH1", "MSI_LENGTH2", "MSI_REQUIRE_2_CHECK", "MSI_SEND_CHECK", "MSI_CHECK_2_MOD_11"};
        mBarcodeMap.put(Symbology.MSI + "", holder);
        // PDF417
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2560};
        holder.mParaKeys = new String[]{"PDF417_ENABLE"};
        mBarcodeMap.put(Symbology.PDF417 + "", holder);
        // QRCODE
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{2832};
        holder.mParaKeys = new String[]{"QRCODE_ENABLE"};
        mBarcodeMap.put(Symbology.QRCODE + "", holder);
        // TRIOPTIC
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{264};
        holder.mParaKeys = new String[]{"TRIOPTIC_ENABLE"};
        mBarcodeMap.put(Symbology.TRIOPTIC + "", holder);
        // UPCA
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeChecksum = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSystemDigit = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeConvertEAN13 = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1280, 1282, 1283, 1284};
        holder.mParaKeys = new String[]{"UPCA_ENABLE", "UPCA_SEND_CHECK", "UPCA_SEND_SYS", "UPCA_TO_EAN13"};
        mBarcodeMap.put(Symbology.UPCA + "", holder);
        // UPCE
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeChecksum = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeSystemDigit = new CheckBoxPreference(cordova.getContext());
        holder.mBarcodeConvertUPCA = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1288, 1289, 1290, 1291};
        holder.mParaKeys = new String[]{"UPCE_ENABLE", "UPCE_SEND_CHECK", "UPCE_SEND_SYS", "UPCE_TO_UPCA"};
        mBarcodeMap.put(Symbology.UPCE + "", holder);
        // UPCE1
        holder = new BarcodeHolder();
        holder.mBarcodeEnable = new CheckBoxPreference(cordova.getContext());
        holder.mParaIds = new int[]{1292};
        holder.mParaKeys = new String[]{"UPCE1_ENABLE"};
        mBarcodeMap.put(Symbology.UPCE1 + "", holder);
    }

    static class BarcodeHolder {
        CheckBoxPreference mBarcodeEnable = null;
        EditTextPreference mBarcodeLength1 = null;
        EditTextPreference mBarcodeLength2 = null;
        CheckBoxPreference mBarcodeNOTIS = null;
        CheckBoxPreference mBarcodeCLSI = null;
        CheckBoxPreference mBarcodeISBT = null;
        CheckBoxPreference mBarcodeChecksum = null;
        CheckBoxPreference mBarcodeSendCheck = null;
        CheckBoxPreference mBarcodeFullASCII = null;
        ListPreference mBarcodeCheckDigit = null;
        CheckBoxPreference mBarcodeBookland = null;
        CheckBoxPreference mBarcodeSecondChecksum = null;
        CheckBoxPreference mBarcodeSecondChecksumMode = null;
        ListPreference mBarcodePostalCode = null;
        CheckBoxPreference mBarcodeSystemDigit = null;
        CheckBoxPreference mBarcodeConvertEAN13 = null;
        CheckBoxPreference mBarcodeConvertUPCA = null;
        CheckBoxPreference mBarcodeEanble25DigitExtensions = null;
        CheckBoxPreference mBarcodeDPM = null;
        int[] mParaIds = null;
        String[] mParaKeys = null;
    }

    private class ScannerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(RES_ACTION)) {
                String temp = intent.getStringExtra("value");
                if (temp == null || temp.isEmpty()) {
                    return;
                }
                if (temp.endsWith("\n")) {
                    temp = temp.substring(0, temp.lastIndexOf("\n"));
                }
                if (temp.indexOf("paperno") >= 0) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.length() == 30) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.length() == 22) { //运单标识码：长度为22的字符串
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("enterId") >= 0) {   //国际检疫运单
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("drivertel") >= 0) { //司机信息（国际版）
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("packageCode") >= 0) { //包裹二维码
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("pk_id") >= 0) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("ewmwb") >= 0) { //收货任务单
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("ssewmwb") >= 0) { //收货放行单
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else if (temp.indexOf("countryPlanNo") >= 0) { //报关单
                    PluginResult result = new PluginResult(PluginResult.Status.OK, temp);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                } else {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("errmsg", "请扫描系统二维码！");

                    PluginResult result = new PluginResult(PluginResult.Status.OK, obj.toString());
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);

                }
            }

            if (ACTION_CAPTURE_IMAGE.equals(intent.getAction())) {
                byte[] bArray = intent.getByteArrayExtra(DECODE_CAPTURE_IMAGE_KEY);
                if (bArray != null && bArray.length > 0) {
                    Bitmap mBitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
                    String base64 = bitmapToBase64(mBitmap);

                    Log.d("barcode", base64);
                    PluginResult result = new PluginResult(PluginResult.Status.OK, base64);
                    result.setKeepCallback(true);
                    mCallback.sendPluginResult(result);
                }
            }

            if (intent.getAction().equals(decodeAction)) {
                //默认Label值为：barcode, 在解码输出模式中可更改对应的Label Name
                byte barcode[] = intent.getByteArrayExtra(DECODE_DATA_TAG);
                int barcodelen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
                byte barcodeType = intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
                String barcodeString = intent.getStringExtra(BARCODE_STRING_TAG);
                Log.d("barcode", String.valueOf(barcodeString));

                PluginResult result = new PluginResult(PluginResult.Status.OK, barcodeString);
                result.setKeepCallback(true);
                mCallback.sendPluginResult(result);


            }

        }

    }

}
