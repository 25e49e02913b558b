/*
 * Feeds location data into the SDK through Google Play location services. start asks for fused
 * location updates and registers one enter/exit geofence per place in the current proximity data,
 * both delivered as PendingIntents to MOCACoreReceiver; stop removes both, and isRunning reflects
 * whichever ran last. Locations that reach updateLocation are stored on the instance. Geofence
 * events are matched back to places by request id and tracked as enter or exit.
 */
package com.dortaro.moca.location;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.ProximityData;
import com.dortaro.moca.utils.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the device's location through Google location services, and the geofences of the known
 * places. Both arrive at MOCACoreReceiver.
 */
public class GeoManager {

  /**
   * Five minutes: 5 × 60 × 1000 = 300000 ms between requested updates.
   */
  private static final long UPDATE_INTERVAL_MS = 5 * 60 * 1000;

  private final MOCA.LibContext _ctx;
  private boolean _running;

  private GeoManager(MOCA.LibContext ctx) {
    _ctx = ctx;
  }

  public static GeoManager getInstance(MOCA.LibContext ctx) {
    return new GeoManager(ctx);
  }

  public static boolean isGoogleLocationServicesAvailable(Context context) {
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
  }

  /**
   * Requests location updates, and a geofence per known place.
   */
  public synchronized void start() {
    final Application app = _ctx.getApplication();
    LocationServices.getFusedLocationProviderClient(app).requestLocationUpdates(
        LocationRequest.create().setInterval(UPDATE_INTERVAL_MS), intent(MOCACoreReceiver.LOCATION));
    ProximityData data = _ctx.getProximityManager().getData();
    List<Geofence> geofences = new ArrayList<>();
    // Without synced proximity data no geofences are made, but location updates are still
    // requested.
    if (data != null) {
      for (Place place : data.getPlaces()) {
        // The place id becomes the request id, which handleGeofencingEvent uses to find the place
        // again; the geofences never expire, so they stay until stop removes them.
        geofences.add(new Geofence.Builder()
            .setRequestId(place.getId())
            .setCircularRegion(place.getLatitude(), place.getLongitude(), place.getRadius())
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
            .build());
      }
    }
    // Registration is skipped when there is no geofence, so no empty request is sent.
    if (!geofences.isEmpty()) {
      LocationServices.getGeofencingClient(app).addGeofences(
          new GeofencingRequest.Builder().addGeofences(geofences).build(), intent(MOCACoreReceiver.GEOFENCE));
    }
    _running = true;
    MLog.d("Geo tracking started with %d geofences", geofences.size());
  }

  public synchronized void stop() {
    final Application app = _ctx.getApplication();
    LocationServices.getFusedLocationProviderClient(app).removeLocationUpdates(intent(MOCACoreReceiver.LOCATION));
    // Removing by PendingIntent drops, in one call, all geofences registered with it.
    LocationServices.getGeofencingClient(app).removeGeofences(intent(MOCACoreReceiver.GEOFENCE));
    _running = false;
  }

  public synchronized boolean isRunning() {
    return _running;
  }

  /**
   * Keeps the location as the instance's last one, which events then carry.
   */
  public void updateLocation(Location location) {
    _ctx.getInstance().setLastLocation(location);
  }

  public void requestLastLocation() {
    LocationServices.getFusedLocationProviderClient(_ctx.getApplication()).getLastLocation()
        .addOnSuccessListener(new OnSuccessListener<Location>() {
          @Override
          public void onSuccess(Location location) {
            // The provider may have no last location; a null result leaves the stored one
            // unchanged.
            if (location != null) {
              updateLocation(location);
            }
          }
        });
  }

  /**
   * Tracks the entry into, or exit from, each place the event names.
   */
  public void handleGeofencingEvent(GeofencingEvent event) {
    final int transition = event.getGeofenceTransition();
    // Transitions other than enter or exit give no verb, and the event is then ignored.
    final String verb = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter"
        : transition == Geofence.GEOFENCE_TRANSITION_EXIT ? "exit" : null;
    ProximityData data = _ctx.getProximityManager().getData();
    if (verb == null || data == null || event.getTriggeringGeofences() == null) {
      return;
    }
    for (Geofence geofence : event.getTriggeringGeofences()) {
      // Geofences whose id no longer matches a place in the current data, e.g. after a sync
      // removed the place, are skipped.
      Place place = data.getPlaceById(geofence.getRequestId());
      if (place != null) {
        _ctx.getTracker().trackProximity(verb, place);
      }
    }
  }

  /**
   * Builds the receiver's PendingIntent for the action; start, stop and their removals call it
   * with the same action names.
   */
  private PendingIntent intent(String action) {
    return MOCACoreReceiver.pendingIntent(_ctx.getApplication(), action);
  }
}
