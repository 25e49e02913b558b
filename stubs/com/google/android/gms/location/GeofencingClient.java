// Stand-in for Google Play services' geofencing (a device service; its client is not served): it
// checks the device's own LocationManager updates against the geofences and reports each
// crossing to the PendingIntent as a GeofencingEvent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

  private final Context _context;

  GeofencingClient(Context context) {
    _context = context.getApplicationContext();
  }

  public void addGeofences(GeofencingRequest request, final PendingIntent callback) {
    final List<Geofence> geofences = request.getGeofences();
    final Map<Geofence, Boolean> inside = new HashMap<>();
    LocationUpdates.request(_context, callback, 0, new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        List<String> entered = new ArrayList<>();
        List<String> exited = new ArrayList<>();
        for (Geofence geofence : geofences) {
          boolean now = geofence.contains(location);
          Boolean before = inside.put(geofence, now);
          // A geofence the device is in when it is added counts as entered.
          if (before == null ? now : before != now) {
            (now ? entered : exited).add(geofence.getRequestId());
          }
        }
        if (!entered.isEmpty()) {
          LocationUpdates.send(_context, callback, GeofencingEvent.toIntent(Geofence.GEOFENCE_TRANSITION_ENTER, entered));
        }
        if (!exited.isEmpty()) {
          LocationUpdates.send(_context, callback, GeofencingEvent.toIntent(Geofence.GEOFENCE_TRANSITION_EXIT, exited));
        }
      }
    });
  }

  public void removeGeofences(PendingIntent callback) {
    LocationUpdates.remove(_context, callback);
  }
}
