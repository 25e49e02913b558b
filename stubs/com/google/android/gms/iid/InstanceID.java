// Stand-in for Google's instance ID service, which hands out push tokens from Google's servers:
// a new random token per sender and scope, kept until it is deleted.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

  private static InstanceID sInstance;
  private final Map<String, String> _tokens = new HashMap<>();

  public static synchronized InstanceID getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new InstanceID();
    }
    return sInstance;
  }

  public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
    String key = key(authorizedEntity, scope);
    String token = _tokens.get(key);
    if (token == null) {
      token = UUID.randomUUID().toString();
      _tokens.put(key, token);
    }
    return token;
  }

  public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
    _tokens.remove(key(authorizedEntity, scope));
  }

  private static String key(String authorizedEntity, String scope) throws IOException {
    if (authorizedEntity == null || authorizedEntity.length() == 0) {
      throw new IOException("INVALID_SENDER");
    }
    return authorizedEntity + "/" + scope;
  }
}
