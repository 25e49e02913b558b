// Stand-in for Google Play services' location result (its client is not served).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Google Play services class, this stub has no public create factory, so a result can
 * only come from an intent that toIntent filled.
 */
public class LocationResult {

  private static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

  private final List<Location> _locations;

  private LocationResult(List<Location> locations) {
    _locations = locations;
  }

  static Intent toIntent(Location... locations) {
    return new Intent().putExtra(EXTRA, locations);
  }

  public static boolean hasResult(Intent intent) {
    return intent != null && intent.hasExtra(EXTRA);
  }

  public static LocationResult extractResult(Intent intent) {
    if (!hasResult(intent)) {
      return null;
    }
    List<Location> locations = new ArrayList<>();
    for (Parcelable location : intent.getParcelableArrayExtra(EXTRA)) {
      locations.add((Location) location);
    }
    return new LocationResult(locations);
  }

  public List<Location> getLocations() {
    return _locations;
  }

  public Location getLastLocation() {
    return _locations.isEmpty() ? null : _locations.get(_locations.size() - 1);
  }
}
