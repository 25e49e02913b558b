package com.dortaro.moca.core;

import java.util.Locale;

/**
 * The fields of a tracked event. Each is sent under its lower-case name.
 */
public enum Dimension {
  VERB, CATEGORY, ITEM, VALUE,
  SESSION_LENGTH, COUNTRY, LANG, DEVICE_TYPE, DEVICE_MODEL, DEVICE_NAME, CARRIER, OS, OS_VERSION,
  LOCATION_STATUS, PUSH_STATUS, IS_NEW_INSTANCE, MOCA_VERSION, CAMPAIGN, SOURCE, APP_STATE,
  GEO_T, GEO_LATITUDE, GEO_LONGITUDE, GEO_ALTITUDE, GEO_ACCURACY, GEO_SPEED, GEO_HASH,
  TAG_NAME, TAG_VALUE, TAG_DELTA, EXPERIENCE, BEACON, ZONE, PLACE, PROXIMITY, VISIT_DWELL_TIME,
  PUSH_ORIGIN, PUSH_OPENED, DISPLAYED;

  /**
   * @return the JSON key of this field.
   */
  public String key() {
    return name().toLowerCase(Locale.US);
  }
}
