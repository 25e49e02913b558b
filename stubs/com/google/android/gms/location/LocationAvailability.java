// Stand-in for Google Play services' location availability (its client is not served).
package com.google.android.gms.location;

import android.content.Intent;

public class LocationAvailability {

  private static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";

  static Intent toIntent(boolean available) {
    return new Intent().putExtra(EXTRA, available);
  }

  public static boolean hasLocationAvailability(Intent intent) {
    return intent != null && intent.hasExtra(EXTRA);
  }
}
