/*
 * Null-tolerant string helpers: an emptiness test, and a one-line rendering of a Bundle.
 */
package com.dortaro.moca.utils;

import android.os.Bundle;

/**
 * String helpers.
 */
public final class Strings {

  private Strings() { throw new AssertionError(); }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * @return the bundle's entries as "key=value" pairs, or "null".
   */
  public static String toString(Bundle bundle) {
    if (bundle == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder("{");
    for (String key : bundle.keySet()) {
      // The separator is added only after the first entry, so an empty bundle gives "{}" and keys
      // a and b give "{a=1, b=2}".
      if (sb.length() > 1) sb.append(", ");
      sb.append(key).append('=').append(bundle.get(key));
    }
    return sb.append('}').toString();
  }
}
