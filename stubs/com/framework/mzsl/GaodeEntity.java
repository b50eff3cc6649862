// Stand-in for the tracking library's GaodeEntity (not served here; the real one drives AMap's
// location and trace services). Fixes come from Android's own LocationManager, GPS provider.
package com.framework.mzsl;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

public class GaodeEntity {
    private static final String CHANNEL_ID = "trace";
    private static final int NOTIFICATION_ID = 1;
    private static final long MIN_TIME_MS = 2000;

    public static Notification notification;

    private final Context context;
    private final Class<?> openClass;
    private final int icon;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGaodeLibraryListen.LocationListen locationListen;
    private OnGaodeLibraryListen.DistanceListen distanceListen;
    private boolean is_trace_started;
    private double sumDistance_m;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location fix) {
            if (locationListen != null) {
                locationListen.getCurrentGaodeLocation(new AMapLocation(fix));
            }
            if (distanceListen != null) {
                distanceListen.getDistance(sumDistance_m);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION, provider + " disabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public GaodeEntity(Context context, Class<?> openClass, int icon) {
        this.context = context;
        this.openClass = openClass;
        this.icon = icon;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startTrace() {
        is_trace_started = true;
        sumDistance_m = 0;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
    }

    public void stopTrace() {
        is_trace_started = false;
        locationManager.removeUpdates(listener);
    }

    // Posted, so that a listener set right after startTrace() hears it.
    private void fail(int errorCode, String info) {
        AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
        failed.setErrorCode(errorCode);
        failed.setErrorInfo(info);
        handler.post(() -> {
            if (locationListen != null) {
                locationListen.getCurrentGaodeLocation(failed);
            }
        });
    }

    public Notification creatNotification(String time, String distance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "轨迹记录", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, openClass), PendingIntent.FLAG_IMMUTABLE);
        Notification created = builder.setSmallIcon(icon)
                .setContentTitle("轨迹记录中")
                .setContentText("时长：" + time + "  距离：" + distance + "m")
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, created);
        return created;
    }

    public void setLocationListen(OnGaodeLibraryListen.LocationListen locationListen) {
        this.locationListen = locationListen;
    }

    public void setDistanceListen(OnGaodeLibraryListen.DistanceListen distanceListen) {
        this.distanceListen = distanceListen;
    }

    public boolean isIs_trace_started() {
        return is_trace_started;
    }

    public double getSumDistance_m() {
        return sumDistance_m;
    }

    public void setSumDistance_m(double sumDistance_m) {
        this.sumDistance_m = sumDistance_m;
    }
}
