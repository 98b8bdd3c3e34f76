/*
 * Wraps the platform LocationManager as a process-wide singleton that is itself the
 * LocationListener for every enabled provider. connect() clears earlier updates, checks
 * permission, registers on GPS and network, and replays the newest cached fix through
 * onLocationChanged. Every fix is stored in currentLocation and posted to the main thread, where
 * it reaches the listener only while connected is true. Failures go out through postFailure, and
 * getCurrentLocation can be read at any time without connecting.
 */
package com.welvalia.redtag.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * The device position, from the GPS and network providers of android.location.LocationManager.
 *
 * Screens call connect() and then setListener(), so the answer is always posted to the main
 * thread: it reaches the listener set right after connect(). The first fix (the last known
 * position when there is one) goes to onLocationUpdateReceived; without the location permission
 * or an enabled provider, onLocationUpdateFailed is called. Updates stop with disconnect().
 */
public class RTLocationManager implements LocationListener {

    /**
     * The order matters only for ties: newer keeps the earlier provider's fix when two fixes have
     * the same time.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private static RTLocationManager sharedLocationManager;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Every listener call goes through this handler, so listeners always run on the main thread
     * and only after the current call returns.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLocationListener listener;
    private Location currentLocation;
    /**
     * Set by connect and cleared by disconnect and postFailure. Posted fixes check it when they
     * run, which is how disconnect drops answers already queued.
     */
    private boolean connected;

    public interface GLocationListener {
        void onLocationUpdateReceived(Location location);

        void onLocationUpdateFailed();
    }

    private RTLocationManager(Context context) {
        // The application context is kept where there is one, since the instance lives as long as
        // the static field.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is ever used, as the instance is built once.
     */
    public static synchronized RTLocationManager getSharedLocationManager(Context context) {
        if (sharedLocationManager == null) {
            sharedLocationManager = new RTLocationManager(context);
        }
        return sharedLocationManager;
    }

    /** Whether the GPS provider is switched on in the device settings. */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setListener(GLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening on every enabled provider and hands over the newest last known position,
     * if any.
     */
    public void connect() {
        // Removing earlier updates first means that calling connect twice never registers this
        // listener twice.
        disconnect();
        connected = true;
        if (locationManager == null || !hasPermission()) {
            postFailure();
            return;
        }
        boolean listening = false;
        Location lastKnown = null;
        for (String provider : PROVIDERS) {
            try {
                // A disabled provider is skipped, and a provider that throws is logged and skipped
                // too, so one failing provider does not stop the other.
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                listening = true;
                lastKnown = newer(lastKnown, locationManager.getLastKnownLocation(provider));
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // No provider could be registered, for example with both switched off, so the listener
        // gets onLocationUpdateFailed instead.
        if (!listening) {
            postFailure();
            return;
        }
        if (lastKnown != null) {
            // Goes through onLocationChanged rather than calling the listener directly, so the
            // cached fix is posted and reaches a listener set right after connect.
            onLocationChanged(lastKnown);
        }
    }

    /** Stops the updates; answers still on their way are dropped. */
    public void disconnect() {
        connected = false;
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * The last position received, or else the providers' newest last known one; null when there
     * is none or no permission.
     */
    public Location getCurrentLocation() {
        // Fills from the providers' cache only while nothing is stored; once set, it returns the
        // last value even after disconnect.
        if (currentLocation == null && locationManager != null && hasPermission()) {
            for (String provider : PROVIDERS) {
                try {
                    currentLocation = newer(currentLocation, locationManager.getLastKnownLocation(provider));
                } catch (SecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentLocation;
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location == null) {
            return;
        }
        // Stored even when not connected, so getCurrentLocation sees it; only the listener call is
        // gated.
        currentLocation = location;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && listener != null) {
                    listener.onLocationUpdateReceived(location);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void postFailure() {
        // The failure runnable does not check connected, so it is delivered even though connected
        // is now false.
        connected = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationUpdateFailed();
                }
            }
        });
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // With a at time 1000 and b at 2000, b wins; with equal times, a is kept.
        return b.getTime() > a.getTime() ? b : a;
    }
}
