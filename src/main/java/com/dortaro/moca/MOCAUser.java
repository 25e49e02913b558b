package com.dortaro.moca;

/**
 * A user logged in on an instance.
 */
public interface MOCAUser {

  /**
   * @return the user id.
   */
  String getId();
}
