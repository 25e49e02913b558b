// Stand-in for Google Play services' geofence (its client is not served): a circle around a
// point.
package com.google.android.gms.location;

import android.location.Location;

public class Geofence {

  public static final int GEOFENCE_TRANSITION_ENTER = 1;
  public static final int GEOFENCE_TRANSITION_EXIT = 2;
  public static final long NEVER_EXPIRE = -1L;

  private final String _requestId;
  private final double _latitude;
  private final double _longitude;
  private final float _radius;

  private Geofence(String requestId, double latitude, double longitude, float radius) {
    _requestId = requestId;
    _latitude = latitude;
    _longitude = longitude;
    _radius = radius;
  }

  public String getRequestId() {
    return _requestId;
  }

  boolean contains(Location location) {
    float[] distance = new float[1];
    Location.distanceBetween(_latitude, _longitude, location.getLatitude(), location.getLongitude(), distance);
    return distance[0] <= _radius;
  }

  public static final class Builder {
    private String _requestId;
    private double _latitude;
    private double _longitude;
    private float _radius;

    public Builder setRequestId(String requestId) {
      _requestId = requestId;
      return this;
    }

    public Builder setCircularRegion(double latitude, double longitude, float radius) {
      _latitude = latitude;
      _longitude = longitude;
      _radius = radius;
      return this;
    }

    /**
     * Ignored here, so geofences never expire, unlike in Play services.
     */
    public Builder setExpirationDuration(long durationMillis) {
      return this;
    }

    public Builder setTransitionTypes(int transitionTypes) {
      return this;
    }

    /**
     * No checks here; Play services throws IllegalArgumentException if request id, region or
     * transition types are unset.
     */
    public Geofence build() {
      return new Geofence(_requestId, _latitude, _longitude, _radius);
    }
  }
}
