/*
 * Drops messages below a process-wide level and writes the rest under the tag "MOCA". Each method
 * checks the level before formatting, so a skipped call does no formatting.
 */
package com.dortaro.moca.utils;

import android.util.Log;

import com.dortaro.moca.MOCALogLevel;

/**
 * MOCA logger. Writes through android.util.Log the messages at or above the level set.
 */
public final class MLog {

  private static final String TAG = "MOCA";
  /**
   * The field is volatile, so a level set on one thread is seen by logging calls on other threads.
   * A null level falls back to Info.
   */
  private static volatile MOCALogLevel _logLevel = MOCALogLevel.Info;

  private MLog() { throw new AssertionError(); }

  public static void setLogLevel(MOCALogLevel level) {
    _logLevel = level != null ? level : MOCALogLevel.Info;
  }

  public static MOCALogLevel getLogLevel() {
    return _logLevel;
  }

  public static boolean isVerboseEnabled() {
    return isEnabled(MOCALogLevel.Verbose);
  }

  public static void v(String format, Object... args) {
    if (isEnabled(MOCALogLevel.Verbose)) Log.v(TAG, format(format, args));
  }

  public static void d(String format, Object... args) {
    if (isEnabled(MOCALogLevel.Debug)) Log.d(TAG, format(format, args));
  }

  public static void i(String format, Object... args) {
    if (isEnabled(MOCALogLevel.Info)) Log.i(TAG, format(format, args));
  }

  public static void w(String format, Object... args) {
    if (isEnabled(MOCALogLevel.Warning)) Log.w(TAG, format(format, args));
  }

  public static void e(String format, Object... args) {
    if (isEnabled(MOCALogLevel.Error)) Log.e(TAG, format(format, args));
  }

  public static void e(String message, Throwable t) {
    if (isEnabled(MOCALogLevel.Error)) Log.e(TAG, message, t);
  }

  private static boolean isEnabled(MOCALogLevel level) {
    // Compares declaration order. A call passes when its level is declared at or after the set
    // level, so reordering MOCALogLevel's constants changes what gets written.
    return level.ordinal() >= _logLevel.ordinal();
  }

  /**
   * The message is a format only when arguments are given, so a plain message may hold '%'.
   */
  private static String format(String format, Object... args) {
    return args == null || args.length == 0 ? format : String.format(format, args);
  }
}
