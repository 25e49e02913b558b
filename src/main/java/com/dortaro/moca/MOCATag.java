package com.dortaro.moca;

/**
 * A named number attached to an instance.
 */
public interface MOCATag {

  /**
   * @return the tag name.
   */
  String getName();

  /**
   * @return the tag value.
   */
  Double getValue();
}
