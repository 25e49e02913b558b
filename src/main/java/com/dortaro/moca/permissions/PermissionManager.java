package com.dortaro.moca.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.dortaro.moca.MOCA;

/**
 * Checks the permissions granted to the application.
 */
public final class PermissionManager {

  private PermissionManager() { throw new AssertionError(); }

  /**
   * @return true when every permission is granted to the application.
   */
  public static boolean isPermitted(String[] permissions) {
    Context ctx = MOCA.getApplicationContext();
    for (String permission : permissions) {
      if (ctx.checkPermission(permission, Process.myPid(), Process.myUid())
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
