/*
 * Reads the application's label through MOCA's application context and its package manager.
 */
package com.dortaro.moca.utils;

import android.content.Context;

import com.dortaro.moca.MOCA;

/**
 * Information about the application.
 */
public final class SystemInfo {

  private SystemInfo() { throw new AssertionError(); }

  /**
   * @return the application's label.
   */
  public static String getAppName() {
    Context ctx = MOCA.getApplicationContext();
    // loadLabel returns a CharSequence, which String.valueOf turns into a String.
    return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
  }
}
