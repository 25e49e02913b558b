// Stand-in for Google Play services' location API (a device service; its client is not served):
// it works on the device's own android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context);
  }

  public static GeofencingClient getGeofencingClient(Context context) {
    return new GeofencingClient(context);
  }
}
