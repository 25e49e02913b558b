/*
 * Receives broadcasts addressed to this receiver and, once the MOCA SDK is initialized, routes
 * each by its action. Sync, upload and power-connected intents go to SyncService with a wake lock.
 * Location and geofence intents go to the library's GeoManager, and location fixes also go to the
 * ProfileTracker. The remaining known actions are only logged. pendingIntent builds the broadcasts
 * that alarms and location services send back here, so the action strings below are the contract
 * between the scheduling code and this dispatch.
 */
package com.dortaro.moca;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.services.SyncService;
import com.dortaro.moca.trackers.ProfileTracker;
import com.dortaro.moca.utils.MLog;

import java.util.List;

/**
 * Internal broadcast receiver used to receive intents related to MOCA SDK
 */
public class MOCACoreReceiver extends BroadcastReceiver {

    /**
     * handleIncomingMessage compares the incoming action against these strings with equals, so a
     * PendingIntent built from pendingIntent must use one of them to be handled.
     */
    public static final String ACTION_SYNC = "com.dortaro.moca.ACTION_SYNC";
    public static final String ACTION_UPLOAD = "com.dortaro.moca.ACTION_UPLOAD";
    public static final String LOCATION = "com.dortaro.moca.LOCATION";
    public static final String GEOFENCE = "com.dortaro.moca.GEOFENCE";
    public static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    public static final String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
    public static final String BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;

    /**
     * @return the PendingIntent that broadcasts the action to this receiver, for alarms and
     * location services.
     */
    public static PendingIntent pendingIntent(Context context, String action) {
        // With request code 0 and no flags, two calls with the same action produce matching
        // intents, so the system returns the same PendingIntent; a later caller can then cancel or
        // replace an earlier alarm or location request, while different actions yield separate
        // PendingIntents.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, MOCACoreReceiver.class).setAction(action), 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // Intents that arrive before the SDK is set up are dropped, not queued.
            if(!MOCA.initialized()) {
                MLog.v("Ignoring received intent because MOCA SDK is not initialized");
                return;
            }

            // Calling finish in the finally block marks the broadcast complete even when handling
            // throws; the outer catch then logs the exception so it does not escape onReceive.
            final PendingResult result = goAsync();
            try {
                handleIncomingMessage(context, intent);
            } finally {
                result.finish();
            }

        } catch (Exception ex) {
            MLog.e("OnReceive failed. Recover and continue", ex);
        }
    }

    private void handleIncomingMessage(Context context, Intent intent) {
        String action = intent.getAction();

        if (LOCATION.equals(action)) {
            handleLocation(context, intent);
        } else if (GEOFENCE.equals(action)) {
            handleGeoFence(context, intent);
        } else if (ACTION_SYNC.equals(action)) {
            handleSync(context, intent);
        } else if (ACTION_UPLOAD.equals(action)) {
            handleUpload(context, intent);
        } else if (ACTION_POWER_CONNECTED.equals(action)) {
            handlePowerOn(context, intent);
        } else if (ACTION_POWER_DISCONNECTED.equals(action)) {
            handleWakeup(context, intent);
        } else if (BOOT_COMPLETED.equals(action)){
            handleBootCompleted(context, intent);
        } else {
            MLog.w("Unhandled intent " + action);
        }
    }

    static void handleUpload(Context context, Intent intent) {
        SyncService.startServiceWithWakeLock(context, intent);
        MLog.d("handleUpload ok");
    }

    static void handleSync(Context context, Intent intent) {
        SyncService.startServiceWithWakeLock(context, intent);
        MLog.d("handleSync ok");
    }

    static void handleWakeup(Context context, Intent intent) {
        MLog.d("handleWakeup ok");
    }

    static void handleBootCompleted(Context context, Intent intent) {
        MLog.d("handleBootCompleted ok");
    }

    static void handlePowerOn(Context context, Intent intent) {
        SyncService.startServiceWithWakeLock(context, intent);
        MLog.d("handlePowerOn ok");
    }

    /**
     * The initialized check is repeated because this static method can be reached without going
     * through onReceive.
     */
    static void handleLocation(Context context, Intent intent) {
        if(!MOCA.initialized()) {
            MLog.v("Ignoring location intent because MOCA SDK is not initialized");
            return;
        }

        GeoManager gm = MOCA.getLibContext().getGeoManager();
        if (gm != null) {
            // Every fix in the batch is tracked by the ProfileTracker, but only the batch's last
            // location updates the GeoManager; for example, a result holding three fixes records
            // three profile entries and one location update.
            if (LocationResult.hasResult(intent)) {
                LocationResult locRes = LocationResult.extractResult(intent);
                if (locRes != null) {
                    List<Location> locs = locRes.getLocations();
                    if (locs != null) {

                        ProfileTracker pf = MOCA.getLibContext().getProfileTracker();
                        if(pf != null) {
                            for (Location l : locs) {
                                pf.trackGeoLocation(l);
                            }
                        }
                    }
                    Location lastLocation = locRes.getLastLocation();
                    if (lastLocation != null) {
                        gm.updateLocation(lastLocation);
                    }
                }
            }

            // An availability broadcast carries no fix, so the last known location is requested
            // instead.
            if (LocationAvailability.hasLocationAvailability(intent)) {
                gm.requestLastLocation();
            }

            // Location extra that may be carried by the broadcast intent
            Bundle b = intent.getExtras();
            if (b != null) {
                // A Location stored under this extra key is applied as a further update, in
                // addition to any LocationResult handled above.
                Location loc = (Location) b.get("com.google.android.location.LOCATION");
                if (loc != null) {
                    gm.updateLocation(loc);
                }
            }
         }

        MLog.d("handleLocation ok");
    }

    static void handleGeoFence(Context context, Intent intent) {
        if(!MOCA.initialized()) {
            MLog.v("Ignoring geofence intent because MOCA SDK is not initialized");
            return;
        }

        GeoManager gm = MOCA.getLibContext().getGeoManager();
        if (gm != null) {
            // If no GeofencingEvent can be built from the intent, the event is skipped and only
            // the completion message is logged.
            GeofencingEvent ge = GeofencingEvent.fromIntent(intent);
            if (ge != null) {
                gm.handleGeofencingEvent(ge);
            }
        }

        MLog.d("handleGeoFence ok");
    }
}
