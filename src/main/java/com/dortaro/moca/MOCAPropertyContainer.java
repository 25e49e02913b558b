package com.dortaro.moca;

/**
 * An object holding named properties.
 */
public interface MOCAPropertyContainer {

  /**
   * @param key property name
   * @return the property value, or null when it is not set.
   */
  Object getProperty(String key);

  /**
   * @param key property name
   * @param value property value
   */
  void setProperty(String key, Object value);
}
