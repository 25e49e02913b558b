// Part of the stand-in for Google Play services' location API: the device's own LocationManager
// updates, from its GPS and network providers, passed on to a PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class LocationUpdates {

  private static final Map<PendingIntent, LocationListener> LISTENERS = new HashMap<>();

  static synchronized void request(Context context, PendingIntent target, long interval, LocationListener listener) {
    remove(context, target);
    LISTENERS.put(target, listener);
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
      // Unlike the fused provider, this stub registers the listener separately with the GPS and
      // network providers, so each interval can bring one fix from each of them.
      lm.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
    }
  }

  static synchronized void remove(Context context, PendingIntent target) {
    LocationListener listener = LISTENERS.remove(target);
    if (listener != null) {
      ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
    }
  }

  static void send(Context context, PendingIntent target, Intent extras) {
    try {
      target.send(context, 0, extras);
    } catch (PendingIntent.CanceledException e) {
      remove(context, target);
    }
  }
}
