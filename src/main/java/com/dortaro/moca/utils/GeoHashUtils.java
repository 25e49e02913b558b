/*
 * Builds a geohash by repeatedly halving the longitude and latitude ranges and turning each group
 * of five bits into one base-32 character. The default 12 characters carry 60 bits.
 */
package com.dortaro.moca.utils;

/**
 * Encodes coordinates as base-32 geohashes.
 */
public final class GeoHashUtils {

  private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
  private static final int DEFAULT_LENGTH = 12;

  private GeoHashUtils() { throw new AssertionError(); }

  public static String encode(double latitude, double longitude) {
    return encode(latitude, longitude, DEFAULT_LENGTH);
  }

  public static String encode(double latitude, double longitude, int length) {
    double[] lat = { -90.0, 90.0 };
    double[] lon = { -180.0, 180.0 };
    StringBuilder hash = new StringBuilder(length);
    boolean evenBit = true;
    int bit = 0;
    int ch = 0;
    // Bits alternate, starting with longitude, and a value exactly at the midpoint takes the upper
    // half. For latitude 0 and longitude 0 the first five bits are 1, 1, 0, 0, 0, so ch is 24 and
    // the first character is 's'.
    while (hash.length() < length) {
      double[] range = evenBit ? lon : lat;
      double value = evenBit ? longitude : latitude;
      double mid = (range[0] + range[1]) / 2;
      ch <<= 1;
      if (value >= mid) {
        ch |= 1;
        range[0] = mid;
      } else {
        range[1] = mid;
      }
      evenBit = !evenBit;
      if (++bit == 5) {
        hash.append(BASE32.charAt(ch));
        bit = 0;
        ch = 0;
      }
    }
    return hash.toString();
  }
}
