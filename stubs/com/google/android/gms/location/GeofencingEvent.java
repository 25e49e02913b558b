// Stand-in for Google Play services' geofencing event (its client is not served).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

  private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
  private static final String EXTRA_GEOFENCES = "com.google.android.gms.location.EXTRA_GEOFENCES";

  private final int _transition;
  private final List<Geofence> _geofences;

  private GeofencingEvent(int transition, List<Geofence> geofences) {
    _transition = transition;
    _geofences = geofences;
  }

  static Intent toIntent(int transition, List<String> requestIds) {
    return new Intent()
        .putExtra(EXTRA_TRANSITION, transition)
        .putStringArrayListExtra(EXTRA_GEOFENCES, new ArrayList<>(requestIds));
  }

  /**
   * @return the event the intent carries, or null.
   */
  public static GeofencingEvent fromIntent(Intent intent) {
    // A null intent throws here, where Play services gives null.
    if (!intent.hasExtra(EXTRA_TRANSITION)) {
      return null;
    }
    List<Geofence> geofences = new ArrayList<>();
    for (String id : intent.getStringArrayListExtra(EXTRA_GEOFENCES)) {
      geofences.add(new Geofence.Builder().setRequestId(id).build());
    }
    return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
  }

  public int getGeofenceTransition() {
    return _transition;
  }

  public List<Geofence> getTriggeringGeofences() {
    return _geofences;
  }
}
