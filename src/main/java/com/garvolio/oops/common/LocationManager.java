/*
 * Wraps a one-shot, battery-saving AMap location client and reports progress to Observers through
 * one shared LocationState object. When requestLocation cannot start a fix, it reports status 1, 2
 * or 3 straight away. Otherwise it starts the client and sets locating. LocationCallback later
 * publishes the fix with status 4 and clears locating. Because the same state object is reused, an
 * observer that keeps it sees it change on later notifications.
 */
package com.garvolio.oops.common;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garvolio.infrastructure.errors.NetworkUtil;

import java.util.Observable;

/**
 * 定位管理
 */
public final class LocationManager extends Observable {

    /**
     * Created by the first getInstance call with that call's context. Contexts passed later are
     * ignored.
     */
    private static LocationManager instance;

    public AMapLocation location;
    private AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener = new LocationCallback();
    private boolean locating = false;
    private LocationState state;        //状态通知

    private LocationManager(Context context) {
        state = new LocationState();
        try {
            // The location SDK (11.x) refuses to build a client until the privacy terms are shown and agreed.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(locationListener);
            AMapLocationClientOption clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            clientOption.setOnceLocation(true);
            locationClient.setLocationOption(clientOption);
        } catch (Exception e) {
            // A failed setup leaves the client null. Start and stop then do nothing, and requests
            // report status 3.
            locationClient = null;
        }
    }

    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    public final void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    public final void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Calls startLocation again only if the client already reports started. Otherwise status 3 is
     * reported, so startLocation must be called before this.
     */
    public final synchronized void requestLocation() {
        if (!locating) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (locationClient != null && locationClient.isStarted()) {
                    locationClient.startLocation();
                    locating = true;
                } else {
                    // 状态通知
                    setChanged();
                    state.status = 3;
                    notifyObservers(state);
                }
            } else {
                // 状态通知
                setChanged();
                // Status 1 means no network was available, status 2 below means a fix is still
                // pending, and status 3 above means the client is missing or not started.
                state.status = 1;
                notifyObservers(state);
            }
        } else {
            // 状态通知
            setChanged();
            state.status = 2;
            notifyObservers(state);
        }
    }

    public final class LocationCallback implements AMapLocationListener {

        /**
         * Null results are ignored and locating stays true, so later requests keep reporting
         * status 2.
         */
        @Override
        public final void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // 状态通知
                setChanged();
                state.location = aMapLocation;
                state.status = 4;
                notifyObservers(state);

                locating = false;
            }
        }
    }

    public final class LocationState {
        public int status;
        public AMapLocation location;
    }
}
