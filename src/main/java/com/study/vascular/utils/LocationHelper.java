/*
 * Finds the user's province and city. It checks location permission and the enabled providers,
 * requests live updates from the network provider and then from GPS, bounds each request with a
 * 10-second timeout, falls back to the last known fix, and reverse-geocodes the coordinates.
 * Location updates arrive on a private HandlerThread's looper, while timeouts and all callback
 * deliveries are posted to the main looper. The listener, the timeout runnables and startLocating
 * share locationManager, handlerThread and timeoutTask, so only one pending timeout is tracked at
 * a time. Results reach the caller through LocationCallback, and clearCallback silences any
 * delivery not yet run.
 */
package com.study.vascular.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.study.common.log.LogUtils;
import com.study.vascular.App;
import com.study.vascular.R;
import com.study.vascular.persistence.bean.UserLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private static String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String TAG = LocationHelper.class.getSimpleName();
    /**
     * Main-thread handler that runs the provider timeouts and every callback delivery.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Context context;
    private LocationCallback callback;
    private HandlerThread handlerThread;
    private List<String> permissionList = PermissionUtils.getPermissionList();
    /**
     * Holds the currently scheduled timeout. The GPS request overwrites the network one, and a
     * received fix cancels whichever is pending.
     */
    private Runnable timeoutTask;

    public interface LocationCallback {
        void onError(String msg);

        void onAddress(String province, String city);
    }

    public LocationHelper(Context context) {
        this.context = context;
        // One listener instance serves both providers, so removeUpdates with it stops whichever
        // request is active.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogUtils.i(TAG, "成功获取到经纬度, Provider:" + location.getProvider());
                // Cancelling the timeout keeps the fallback chain from starting a second request
                // or reporting an error after a fix has already arrived.
                if (null != timeoutTask) {
                    mainHandler.removeCallbacks(timeoutTask);
                }
                if (locationManager != null) {
                    // Removing updates makes the helper report a single fix per request, instead
                    // of one every second or metre.
                    locationManager.removeUpdates(locationListener);
                    LogUtils.d(TAG, "removeUpdates");
                }
                // Here this runs on the HandlerThread, because updates are delivered on its
                // looper. When it is reached through a timeout fallback, it runs on the main
                // thread instead.
                resolveAddress(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtils.i(TAG, "onLocationChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                LogUtils.i(TAG, "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                LogUtils.i(TAG, "onProviderEnabled");
            }
        };
    }

    public static String[] getPermissions() {
        return permissions;
    }

    /**
     * A null callback returns without doing anything. Each call replaces the callback and starts a
     * new HandlerThread; the previous call's thread is quit.
     */
    public void startLocating(LocationCallback callback) {
        if (null == callback) {
            return;
        }
        this.callback = callback;

        // The application context is used for the system service and the permission checks, while
        // error strings come from the constructor's context.
        Context context = App.getAppContext();
        LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager = systemService;
        // Only providers that are currently enabled are listed, and this list decides below which
        // of network and GPS are tried.
        List<String> providers = systemService.getProviders(true);
        // Either fine or coarse permission is enough; locating is refused only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            notifyError(this.context.getString(R.string.permission_denied));
            LogUtils.i(TAG, "没有权限");
            return;
        }
        boolean isNetProviderAvailable = providers.contains(LocationManager.NETWORK_PROVIDER);
        boolean isGPSProviderAvailable = providers.contains(LocationManager.GPS_PROVIDER);

        if (!isNetProviderAvailable && !isGPSProviderAvailable) {
            LogUtils.i(TAG, "请检查网络或GPS是否打开");
            notifyError(this.context.getString(R.string.check_network_gps_state));
            return;
        }

        // Quitting the previous thread stops its looper. The new thread must be started before the
        // request methods take its looper.
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = new HandlerThread("PositionerHandlerThread");
        handlerThread.start();
        requestNetworkLocation(systemService, isGPSProviderAvailable, isNetProviderAvailable);
    }

    /**
     * 请求网络定位，超时后尝试GPS定位
     *
     * @param isGPSProviderAvailable 是否开启GPS
     * @param isNetProviderAvailable 是否开启网络定位
     */
    @SuppressLint("MissingPermission")
    private void requestNetworkLocation(LocationManager manager, boolean isGPSProviderAvailable, boolean isNetProviderAvailable) {
        if (isNetProviderAvailable) {
            LogUtils.i(TAG, "用requestLocationUpdates获取经纬度, NET");
            final Looper looper = handlerThread.getLooper();
            // Asks for updates at most every 1000 ms or 1 m of movement, though the first fix ends
            // the request.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                    1, locationListener, looper);
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "NET获取定位超时");
                    manager.removeUpdates(locationListener);
                    //网络定位超时，尝试GPS定位
                    if (isGPSProviderAvailable) {
                        requestGpsLocation(manager, isGPSProviderAvailable, isNetProviderAvailable);
                    } else {
                        useLastKnownLocation(manager, isGPSProviderAvailable, isNetProviderAvailable);
                    }
                }
            };
            // After 10 s, network updates stop and GPS is tried if it is enabled, else the last
            // known fix.
            mainHandler.postDelayed(timeoutTask, 10 * 1000);
        } else {
            // With the network provider off, GPS is requested straight away, and its own timeout
            // leads to the last known fix.
            requestGpsLocation(manager, isGPSProviderAvailable, isNetProviderAvailable);
        }
    }

    @SuppressLint("MissingPermission")
    private void requestGpsLocation(LocationManager manager, boolean isGPSProviderAvailable, boolean isNetProviderAvailable) {
        LogUtils.i(TAG, "用requestLocationUpdates获取经纬度，GPS");
        final Looper looper = handlerThread.getLooper();
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
                1, locationListener, looper);
        // Runs on the main looper. With both providers enabled, the worst case is about 20 s of
        // live requests (10 s network plus 10 s GPS) before the cached fixes are tried.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(locationListener);
                LogUtils.i(TAG, "GPS获取定位超时");
                useLastKnownLocation(manager, isGPSProviderAvailable, isNetProviderAvailable);
            }
        };
        mainHandler.postDelayed(timeoutTask, 10 * 1000);
    }

    @SuppressLint("MissingPermission")
    private void useLastKnownLocation(LocationManager manager, boolean isGPSProviderAvailable, boolean isNetProviderAvailable) {
        Location location;
        // Cached fixes are tried GPS first, then network, each only if that provider was enabled
        // when locating started. Null from both ends in an error.
        if (isGPSProviderAvailable) {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                LogUtils.i(TAG, "GPS获取到经纬度成功");
                resolveAddress(location.getLatitude(), location.getLongitude());
                return;
            }
        }
        if (isNetProviderAvailable) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                LogUtils.i(TAG, "NET获取到经纬度成功");
                resolveAddress(location.getLatitude(), location.getLongitude());
                return;
            }
        }
        //放弃
        LogUtils.i(TAG, "获取定位失败");
        notifyError(context.getString(R.string.can_not_get_current_location));
    }

    /**
     * Results already posted are dropped, because the delivery runnables read callback when they
     * run. Location requests and timeouts keep going.
     */
    public void clearCallback() {
        this.callback = null;
    }

    private void notifyError(final String msg) {
        // Posting keeps onError on the main thread, whichever thread detected the failure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onError(msg);
                }
            }
        });
    }

    private void notifyAddress(final String province, final String city) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onAddress(province, city);
                }
            }
        });
    }

    private void resolveAddress(double latitude, double longitude) {
        // Locale.CHINESE asks the geocoder for Chinese place names, and at most one address is
        // requested.
        Geocoder geocoder = new Geocoder(context, Locale.CHINESE);
        List<Address> addList = null;
        try {
            addList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            LogUtils.w(TAG, "根据经纬度获取地址失败，" + Log.getStackTraceString(e));
            // After a geocoder failure addList stays null, so the checks below report nothing
            // further.
            notifyError(context.getString(R.string.can_not_get_current_location));
        }
        if (addList != null && addList.size() > 0) {
            LogUtils.i(TAG, "addList.size:" + addList.size());
            for (Address ad : addList) {
                String countryCode = ad.getCountryCode();
                // Only an address with country code CN yields the province (admin area) and city
                // (locality). Any other code reports a non-China error instead.
                if ("CN".equals(countryCode)) {
                    String province = ad.getAdminArea();
                    String city = ad.getLocality();
                    LogUtils.d(TAG, "省份:" + province + ", 城市：" + city);
                    notifyAddress(province, city);
                    return;
                }
                LogUtils.w(TAG, "不是中国地区，code:" + countryCode);
                notifyError(context.getString(R.string.non_china_region));
            }
        }
    }

    public static void saveUserLocation(String province, String city) {
        List<UserLocation> userLocationList = new ArrayList<>(1);
        UserLocation userLocation = new UserLocation();
        userLocation.setProvince(province);
        userLocation.setCity(city);
        userLocationList.add(userLocation);
    }
}
