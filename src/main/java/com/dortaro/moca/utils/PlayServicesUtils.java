package com.dortaro.moca.utils;

/**
 * Google Play services helpers.
 */
public final class PlayServicesUtils {

  private PlayServicesUtils() { throw new AssertionError(); }

  /**
   * @return true when the Google Cloud Messaging client classes can be loaded.
   */
  public static boolean isGoogleCloudMessagingDependencyAvailable() {
    try {
      Class.forName("com.google.android.gms.iid.InstanceID");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
