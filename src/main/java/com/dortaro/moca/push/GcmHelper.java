/*
 * Decides whether the device can use GCM push by running a chain of checks, stopping at the first
 * failure and logging its reason. The checks run in order: the GCM client dependency is present,
 * Google Play services reports success, the RECEIVE permission is known to the package manager, a
 * sender ID is configured once the library is initialized, and the installed Play services package
 * has a high enough version code.
 */
package com.dortaro.moca.push;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.MLog;
import com.dortaro.moca.utils.ManifestUtils;
import com.dortaro.moca.utils.PlayServicesUtils;

/**
 * Helper class for GCM integration.
 */
@SuppressWarnings("unused")
public class GcmHelper {

  /**
   * Check whether GCM platform is available on the current device and the installed
   * Google Play services version meets a minimum requirement.
   *
   * @param context Context used to check device and application capabilities
   * @return True if the GCM is available, false otherwise.
   */
  public static boolean isGCMAvailable(Context context) {

    // Every path assigns this before returning, and each early failure returns at once so the
    // later, costlier lookups are skipped.
    boolean result;

    if (!PlayServicesUtils.isGoogleCloudMessagingDependencyAvailable()) {
      result = false;
      MLog.e("Google Play services for GCM is unavailable.");
    } else {
      //Check if play services APK is up to date
      try {
        // Any status other than SUCCESS counts as unavailable, for example services that are
        // missing, disabled or need an update.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (statusCode != ConnectionResult.SUCCESS) {
          result = false;
          MLog.e("Google Play services is currently unavailable.");
          return result;
        }
      } catch (IllegalStateException ex) {
        // An IllegalStateException from the availability check is reported as unavailable instead
        // of being propagated to the caller.
        result = false;
        MLog.e("Unable to register with GCM:  " + ex.getMessage());
        return result;
      }

      boolean hasGcmPermission = ManifestUtils.isPermissionKnown((Application) context.getApplicationContext(), "com.google.android.c2dm.permission.RECEIVE");
      if (!hasGcmPermission) {
        result = false;
        MLog.e("com.google.android.c2dm.permission.RECEIVE is unknown to PackageManager. Note that an AVD emulator may not support GCM.");
        MLog.e("If you're running in an emulator, you need to install the appropriate image through the Android SDK and AVM manager. See http://developer.android.com/guide/google/gcm/ for further details.");
        return result;
      }

      // This check applies only after the library is initialized, so before initialization a
      // missing sender does not block availability.
      if (MOCA.initialized() && MOCA.shared().getConfig().getGcmSender() == null) {
        result = false;
        MLog.e("The GCM sender ID is not set. Unable to register. Check moca.GCM_SENDER meta data in your AndroidManifest.xml file.");
        return result;
      }

      try {
        final PackageInfo pi = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // Only version codes of at least 7500000 pass. A code of 7499999 fails, and the found
        // version name is logged.
        if (pi.versionCode >= 7500000) {
          result = true;
        } else {
          result = false;
          MLog.e("Google Play services GCM version is too old. GCM 7.5+ is required (found " + pi.versionName + ")");
        }
      } catch (PackageManager.NameNotFoundException ex) {
        // A missing services package is reported as unavailable rather than thrown.
        result = false;
        MLog.e("GCM not available. Package com.google.android.gms not found", ex);
      }
    }
    return result;
  }
}
