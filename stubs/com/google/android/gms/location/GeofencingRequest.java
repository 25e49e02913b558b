// Stand-in for Google Play services' geofencing request (its client is not served).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

  private final List<Geofence> _geofences;

  private GeofencingRequest(List<Geofence> geofences) {
    _geofences = geofences;
  }

  List<Geofence> getGeofences() {
    return _geofences;
  }

  public static final class Builder {
    private final List<Geofence> _geofences = new ArrayList<>();

    public Builder addGeofences(List<Geofence> geofences) {
      _geofences.addAll(geofences);
      return this;
    }

    /**
     * An empty list builds here; Play services throws IllegalArgumentException when no geofence
     * was added.
     */
    public GeofencingRequest build() {
      return new GeofencingRequest(_geofences);
    }
  }
}
