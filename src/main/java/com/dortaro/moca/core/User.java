package com.dortaro.moca.core;

import com.dortaro.moca.MOCAUser;

/**
 * The user logged in on the instance.
 */
public class User implements MOCAUser {

  private final String _id;

  public User(String id) {
    _id = id;
  }

  @Override
  public String getId() {
    return _id;
  }
}
