/*
 * Maps an action's JSON type to its class; url and html share WebPageAction, told apart only by
 * the intent extra the content is handed under.
 */
package com.dortaro.moca.proximity.action;

import com.dortaro.moca.ui.Extras;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds actions from their JSON form, by type: "url", "html" or "custom".
 */
public final class ActionFactory {

  private ActionFactory() { throw new AssertionError(); }

  public static BaseAction actionFromJson(JSONObject json) throws JSONException {
    final String type = json.getString("type");
    if ("url".equals(type)) {
      return new WebPageAction(json, Extras.ACTION_URL);
    } else if ("html".equals(type)) {
      return new WebPageAction(json, Extras.ACTION_EMBEDDED_HTML);
    } else if ("custom".equals(type)) {
      return new CustomAction(json);
    }
    // An unknown type aborts the parse, so the enclosing Experience, and with it the whole
    // ProximityData, fails to build.
    throw new JSONException("Unknown action type " + type);
  }
}
