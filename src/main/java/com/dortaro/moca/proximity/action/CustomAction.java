/*
 * Delivers a custom action's content to the host app as a broadcast instead of showing any UI,
 * then tracks the action as displayed.
 */
package com.dortaro.moca.proximity.action;

import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.proximity.Situation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands its content to the app, by a broadcast limited to the app's package.
 */
public class CustomAction extends ContentAction {

  public static final String ACTION_CUSTOM = "com.dortaro.moca.ACTION_CUSTOM";
  public static final String EXTRA_CONTENT = "com.dortaro.moca.EXTRA_CUSTOM_CONTENT";

  protected CustomAction(JSONObject json) throws JSONException {
    super(json);
  }

  @Override
  public String getCaption() {
    return "custom action";
  }

  @Override
  public void display(Situation situation) {
    MOCA.getApplication().sendBroadcast(new Intent(ACTION_CUSTOM)
        .setPackage(MOCA.getPackageName())
        .putExtra(EXTRA_CONTENT, String.valueOf(getContent())));
    // There is no URL to report, so tracking passes null along with the foreground or background
    // situation.
    trackDisplayed(null, situation);
  }
}
