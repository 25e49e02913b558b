// Stand-in for Google Play services' fused location provider (a device service; its client is
// not served): it passes on the updates of the device's own LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

  private final Context _context;

  FusedLocationProviderClient(Context context) {
    _context = context.getApplicationContext();
  }

  /**
   * Each location goes to the PendingIntent as a LocationResult; a provider switched on or off
   * as a LocationAvailability.
   */
  public void requestLocationUpdates(LocationRequest request, final PendingIntent callback) {
    LocationUpdates.request(_context, callback, request.getInterval(), new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        LocationUpdates.send(_context, callback, LocationResult.toIntent(location));
      }

      @Override
      public void onProviderEnabled(String provider) {
        LocationUpdates.send(_context, callback, LocationAvailability.toIntent(true));
      }

      @Override
      public void onProviderDisabled(String provider) {
        LocationUpdates.send(_context, callback, LocationAvailability.toIntent(false));
      }
    });
  }

  public void removeLocationUpdates(PendingIntent callback) {
    LocationUpdates.remove(_context, callback);
  }

  /**
   * @return the newest location the GPS or network provider knows, or null.
   */
  public Task<Location> getLastLocation() {
    LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    return new Task<>(gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps);
  }
}
