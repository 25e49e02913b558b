// Stand-in for Google Play services' location request (its client is not served).
package com.google.android.gms.location;

public class LocationRequest {

  private long _interval;

  public static LocationRequest create() {
    return new LocationRequest();
  }

  public LocationRequest setInterval(long millis) {
    _interval = millis;
    return this;
  }

  long getInterval() {
    return _interval;
  }
}
