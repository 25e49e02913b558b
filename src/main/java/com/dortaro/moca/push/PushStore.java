package com.dortaro.moca.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.MLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the canonical ids of the push messages already received, across restarts.
 */
public class PushStore {

  private static final String PREFS_NAME = "com.dortaro.moca.push";
  private static final String KEY_IDS = "canonicalIds";

  private final Set<String> _ids = new HashSet<>();

  /**
   * Loads the persisted ids. Never throws.
   */
  public synchronized void loadSilent() {
    try {
      _ids.addAll(prefs().getStringSet(KEY_IDS, new HashSet<String>()));
    } catch (Exception e) {
      MLog.w("Cannot load push store: " + e);
    }
  }

  /**
   * @return true the first time an id is seen, which is then remembered; false after.
   */
  public synchronized boolean isUniqueCanonicalId(String id) {
    if (!_ids.add(id)) {
      return false;
    }
    prefs().edit().putStringSet(KEY_IDS, new HashSet<>(_ids)).apply();
    return true;
  }

  private SharedPreferences prefs() {
    return MOCA.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
