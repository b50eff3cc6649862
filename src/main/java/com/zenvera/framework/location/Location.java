package com.zenvera.framework.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.framework.mzsl.GaodeEntity;
import com.framework.mzsl.OnGaodeLibraryListen;
import com.google.gson.Gson;
import com.meescc.cn.gfgl.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class Location extends CordovaPlugin implements OnGaodeLibraryListen.DistanceListen, OnGaodeLibraryListen.LocationListen {
    private static final String TAG = "Location";
    private GaodeEntity gaodeEntity;
    private static final String START_LOCATION = "startLocation";
    private static final String STOP_LOCATION = "stopLocation";
    private static final String DATA = "data";
    private JSONArray requestArgs;
    private double latitude;
    private double longitude;
    private String url;
    private String driveruserid;
    private String drivertel;
    private String overPoint;//停止点标识
    //待上传的轨迹点
    private List<LatLng> trackPoints = new ArrayList<>();
    private List<UploadObject> uploadPoints = Collections.synchronizedList(new ArrayList<>());
    private LatLng lastLatLng, currentLatLng;
    //主线程实例化handler
    private Handler handler = new Handler(Looper.getMainLooper());
    private Date time;
    private MediaPlayer mp = null;
    private CallbackContext callbackContext;
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        //初始化callback和args参数
        this.callbackContext = callbackContext;
        this.requestArgs = args;
        try {
            if (action.equals(START_LOCATION)) {
                //播放开始上传声音
                releaseMP();
                mp = MediaPlayer.create(cordova.getActivity(), R.raw.a3);
                mp.start();

                time = new Date();

                // A missing argument object or key throws here and execute returns false, but the
                // start sound is already playing.
                JSONObject json = args.optJSONObject(0);
                url = json.getString("url");
                driveruserid = json.getString("driveruserid");
                drivertel = json.getString("drivertel");
                overPoint = "0";

                class MyThread implements Runnable {
                    @Override
                    public void run() {
                        requestPermission();
                        // The GaodeEntity is kept across starts, so later starts reuse it and only
                        // reattach the listeners.
                        if (gaodeEntity == null) {
                            gaodeEntity = new GaodeEntity(cordova.getActivity(), Location.class, R.mipmap.icon);
                        }

                        //开启轨迹纠偏记录
                        gaodeEntity.startTrace();
                        gaodeEntity.setLocationListen(Location.this);
                        gaodeEntity.setDistanceListen(Location.this);

                        //打印传入数据
                        Log.d(TAG, args.optJSONObject(0).optString(DATA));
                    }
                }

                // Cordova calls execute off the UI thread, so permission prompts and GaodeEntity
                // setup are posted to the main looper.
                handler.post(new MyThread());

                return true;
            } else if (action.equals(STOP_LOCATION)) {
                //设置上传停止点标识为“停止点”
                overPoint = "1";

                //播放停止上传声音
                releaseMP();
                mp = MediaPlayer.create(cordova.getActivity(), R.raw.a4);
                mp.start();

                if (gaodeEntity != null) {
                    //停止轨迹纠偏记录
                    gaodeEntity.stopTrace();
                }

                //将数据上传
                uploadData();

                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * 回收音频资源
     */
    private void releaseMP() {
        // Only one player is held at a time. Every sound releases the previous player before
        // creating a new one.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseMP();
    }

    //行驶距离
    @Override
    public void getDistance(double distance) {
        // Subtracting the zone offset makes the default-zone formatter print the elapsed
        // milliseconds as a clock time, so 90000 ms elapsed shows as "00:01:30".
        long elapsed = new Date().getTime() - time.getTime() - TimeZone.getDefault().getRawOffset();
        String timeStr = new SimpleDateFormat("HH:mm:ss").format(elapsed);
        DecimalFormat mDf = new DecimalFormat("0.00");

        // Zero is shown as a plain "0". Other values always carry two decimals, e.g. 0.5 prints
        // as "0.50" and 1234.5 as "1234.50".
        if (distance == 0) {
            Toast.makeText(cordova.getActivity(), "行驶距离：" + 0 + "m", Toast.LENGTH_SHORT).show();
            GaodeEntity.notification = gaodeEntity.creatNotification(timeStr, "" + 0);//更新通知栏
        } else {
            Toast.makeText(cordova.getActivity(), "行驶距离：" + mDf.format(distance) + "m", Toast.LENGTH_SHORT).show();
            GaodeEntity.notification = gaodeEntity.creatNotification(timeStr, mDf.format(distance));//更新通知栏
        }
    }

    /**
     * 高德定位回调
     *
     * @param gaodeLocation
     */
    @Override
    public void getCurrentGaodeLocation(AMapLocation gaodeLocation) {
        if (gaodeLocation.getErrorCode() == 0) {
            currentLatLng = new LatLng(gaodeLocation.getLatitude(), gaodeLocation.getLongitude());

            // 定位精度不在500范围内舍弃该点
            if (gaodeLocation.getAccuracy() >= 500) {
                return;
            }

            //如果开启轨迹纠偏，前后坐标距离累加
            if (gaodeEntity.isIs_trace_started()) {
                trackPoints.add(currentLatLng);
                float sum = AMapUtils.calculateLineDistance(lastLatLng, currentLatLng);
                // Going through the string keeps the float's short decimal form: 0.1f becomes 0.1,
                // not the 0.10000000149011612 a direct widening gives.
                BigDecimal b = new BigDecimal(String.valueOf(sum));
                gaodeEntity.setSumDistance_m(gaodeEntity.getSumDistance_m() + b.doubleValue());
            }

            //累计3条数据，上传
            if (trackPoints.size() == 3) {
                uploadData();
            }

            lastLatLng = currentLatLng;
        } else {
            releaseMP();
            mp = MediaPlayer.create(cordova.getActivity(), R.raw.a1);
            mp.start();
        }
    }

    /**
     * 请求定位相关权限//申请权限
     */
    private void requestPermission() {
        //RXPermissions申请权限
        new RxPermissions(cordova.getActivity())
                .requestEach(permissions)
                .subscribe(permission -> {
                    //已授权或不再提示时不处理
                    if (permission.granted || !permission.shouldShowRequestPermissionRationale) {
                        return;
                    }

                    //检查前台定位权限
                    boolean hasFine = ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!hasFine) {
                        //没有前台权限，提示用户
                        Toast.makeText(cordova.getActivity(), "请开启定位权限", Toast.LENGTH_LONG).show();
                        return;
                    }

                    //检查后台定位权限
                    boolean hasBackground = ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    // Reached only when fine location is granted, since the background hint is
                    // pointless without it.
                    if (!hasBackground) {
                        //无后台实时定位权限，提示用户
                        Toast.makeText(cordova.getActivity(), "请始终允许定位，否则应用退到后台或手机锁屏后无法记录信息", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 上传轨迹纠偏数据
     */
    private void uploadData() {
        //复制累计集合后清空原集合
        List<LatLng> sendPoints = new ArrayList<>(trackPoints);
        // Copying and then clearing means fixes arriving during the upload start a new batch
        // instead of joining this one.
        trackPoints.clear();

        if (sendPoints.size() == 0 && uploadPoints.size() == 0) {//如果没有定位到且没有待重传的点
            return;
        }

        //将坐标存入到UploadObject类里面等待服务器接口传输数据
        for (int i = 0; i < sendPoints.size(); i++) {
            UploadObject uploadObject = new UploadObject();
            uploadObject.setDriveruserid(driveruserid);
            uploadObject.setDrivertel(drivertel);
            uploadObject.setLatitude(sendPoints.get(i).latitude);
            uploadObject.setLongitude(sendPoints.get(i).longitude);
            uploadObject.setOverPoint(overPoint);
            // Each point is stamped with the time of upload, not the time of its fix, so a batch
            // shares nearly one timestamp.
            uploadObject.setTimeDate(new Date().getTime());
            // uploadPoints keeps each point until a successful response for it arrives, so points
            // from failed or refused uploads are sent again with the next batch.
            uploadPoints.add(uploadObject);
        }

        try {
            //上传数据
            Map<String, String> map = new HashMap<>();
            System.out.println(uploadPoints.size());
            Gson gson = new Gson();
            List<UploadObject> requestPoints = new ArrayList<>(uploadPoints);
            System.out.println(gson.toJson(requestPoints));
            map.put("transferPointInfo", gson.toJson(requestPoints));

            JSONObject jsonObject = new JSONObject(map);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            //异步上传
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //在主线程播放上传失败声音
                    handler.post(() -> {
                        releaseMP();
                        mp = MediaPlayer.create(cordova.getActivity(), R.raw.a2);
                        mp.start();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("okHttp", "post=" + response.body().string());
                    //上传成功后移除已上传点
                    if (response.isSuccessful()) {
                        uploadPoints.removeAll(requestPoints);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    //请求网络OkHttpClient的实例化
    private OkHttpClient client = new OkHttpClient();
}
