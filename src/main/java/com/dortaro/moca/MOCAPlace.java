package com.dortaro.moca;

/**
 * A place, such as a venue, with its geofence.
 */
public interface MOCAPlace {

  /**
   * @return the place id.
   */
  String getId();
}
