package com.dortaro.moca.utils;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Manifest and package manager helpers.
 */
public final class ManifestUtils {

  private ManifestUtils() { throw new AssertionError(); }

  /**
   * @return true when the package manager knows the permission.
   */
  public static boolean isPermissionKnown(Application application, String permission) {
    try {
      return application.getPackageManager().getPermissionInfo(permission, 0) != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
