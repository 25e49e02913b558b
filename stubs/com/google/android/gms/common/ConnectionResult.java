// Stand-in for Google Play services (a device service; its client is not served): the status
// codes of a connection to it.
package com.google.android.gms.common;

public class ConnectionResult {
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;
}
