package com.dortaro.moca.proximity.action;

import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.proximity.Situation;
import com.dortaro.moca.ui.Extras;
import com.dortaro.moca.ui.WebPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens WebPageActivity on the action's content, handed over under the given extra: a URL
 * (Extras.ACTION_URL) or embedded HTML (Extras.ACTION_EMBEDDED_HTML).
 */
public class WebPageAction extends ContentAction {

  private final String _extra;

  protected WebPageAction(JSONObject json, String extra) throws JSONException {
    super(json);
    _extra = extra;
  }

  @Override
  public void display(Situation situation) {
    final String content = getUrl();
    MOCA.getApplication().startActivity(new Intent(MOCA.getApplication(), WebPageActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra(_extra, content));
    trackDisplayed(Extras.ACTION_URL.equals(_extra) ? content : null, situation);
  }
}
