/*
 * Exposes the device position through static methods backed by one lazily created LocationService
 * listener. init must receive an Activity first, because the listener's constructor reads sContext
 * and its update requests cast it to Activity to run on the UI thread. The constructor seeds the
 * last known fix for the best enabled provider, each later fix replaces it, and getLatitude or
 * getLongitude read it. mPendingUpdate is raised on construction and on every fix; isPendingUpdate
 * polls it and setPendingUpdate lowers it.
 */
package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper {

    private static final String TAG = LocationHelper.class.getName();

    /**
     * Listener holding the newest fix; only onLocationChanged does work, and the other callbacks
     * are empty.
     */
    static class LocationService implements LocationListener {

        private static final String TAG = LocationService.class.getName();
        private Location mLocation = null;
        /**
         * Set true at the end of the constructor even when no manager or provider exists, so the
         * first poll reports pending while the coordinates still read 0.
         */
        private boolean  mPendingUpdate = false;
        private String mProvider = null;

        LocationService() {
            LocationManager locationManager = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);

            //选择最佳Provider
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
            criteria.setAltitudeRequired(false);//无海拔要求
            criteria.setBearingRequired(false);//无方位要求
            criteria.setCostAllowed(true);//允许产生资费
            //从可用的位置提供器中，匹配以上标准的最佳提供器

            if (locationManager == null) {
                Log.d(TAG, "Error, no available location manager.");
                (this).mPendingUpdate = true;
                return ;
            }

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            // With enabledOnly set to true, the best provider is chosen only among enabled ones,
            // so this is null when none is on and requestUpdate then logs instead of registering.
            mProvider = locationManager.getBestProvider(criteria, true);

            if (mProvider != null)
                (this).mLocation = locationManager.getLastKnownLocation(mProvider);
            else
                Log.d(TAG, "Error, no available location provider.");

            (this).mPendingUpdate = true;
        }

        /**
         * Registration runs on the UI thread because requestLocationUpdates without a Looper
         * argument delivers callbacks on the calling thread's Looper; it asks for a minimum
         * interval of 60000 ms and a minimum distance of 100 m.
         */
        public void requestUpdate() {
            Log.d(TAG, "android enter requestUpdate success.");
            ((Activity)sContext).runOnUiThread(new Runnable() {
                public void run() {
                    LocationManager locationManager = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);

                    if (locationManager != null && mProvider != null) {
                        locationManager.requestLocationUpdates(mProvider, 60000, 100, LocationService.this);
                    } else {
                        Log.d(TAG, "Error, no available location manager.");
                    }
                }
            });
        }

        public void removeRequestUpdate() {
            ((Activity)sContext).runOnUiThread(new Runnable() {
                public void run() {
                    LocationManager locationManager = (LocationManager)sContext.getSystemService(Context.LOCATION_SERVICE);

                    if (locationManager == null) {
                        Log.d(TAG, "Error, no available location manager.");
                        return ;
                    }

                    // Removes the same listener instance that requestUpdate registered.
                    locationManager.removeUpdates(LocationService.this);
                }
            });
        }

        @Override
        public void onLocationChanged(Location location)
        {
            (this).mLocation = location;
            (this).mPendingUpdate = true;
        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    }

    private static Context sContext = null;
    private static LocationService mService = null;

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * A failing constructor is caught and leaves mService null, so no updates are requested and
     * later reads return 0 or false.
     */
    public static void startUpdatingLocation() {
        if (mService == null) {
            try {
                mService = new LocationService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mService != null) {
            mService.requestUpdate();
        }
    }

    public static void stopUpdatingLocation() {
        if (mService != null) {
            mService.removeRequestUpdate();
        }

        // Dropping the instance means the next start builds a new listener that rereads the last
        // known fix.
        mService = null;
    }

    /**
     * Returns 0 when there is no service or no fix, which is indistinguishable from a real 0
     * degrees.
     */
    public static double getLatitude() {
        if (mService != null && mService.mLocation != null) {
            return mService.mLocation.getLatitude();
        }

        return 0;
    }

    public static double getLongitude() {
        if (mService != null && mService.mLocation != null) {
            return mService.mLocation.getLongitude();
        }
        
        return 0;
    }

    public static boolean isPendingUpdate() {
        Log.d(TAG, "get into the is pendingupdate");
        if (mService != null) {
            Log.d(TAG, "mService is not null");
            return  mService.mPendingUpdate;
        }
        Log.d(TAG, "mService is null");
        return false;
    }

    /**
     * Stores false whatever tag holds, so callers use it to acknowledge a fix and then wait for
     * the next onLocationChanged.
     */
    public static void setPendingUpdate(boolean tag) {
        if (mService != null) {
            mService.mPendingUpdate = false;
        }
    }

    /**
     * The distance is in metres, from Location.distanceTo; for example, two points one degree of
     * latitude apart on the same meridian give about 111 km.
     */
    public static double calcGPSDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        Location start = new Location("point A");
        start.setLatitude(latitude1);
        start.setLongitude(longitude1);

        Location dest = new Location("point B");
        dest.setLatitude(latitude2);
        dest.setLongitude(longitude2);

        return start.distanceTo(dest);
    }

}
