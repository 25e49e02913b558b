package com.dortaro.moca.proximity.action;

import com.dortaro.moca.proximity.Experience;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of a base MOCA action that shows some kind of content.
 * <p>
 * The content can be localized by providing a dictionary with keys denoting the language
 * and the content in this language. If no language match is found during runtime,
 * the default content is used.
 */
public abstract class ContentAction extends BaseAction {

  private final Map<String, String> _content;
  private final Map<String, String> _bgAlert;

  private String _defaultContent;

  /**
   * The given map is kept as-is, and its "default" entry is read only once, here. Setting
   * "default" later does not change the fallback.
   */
  protected ContentAction(Experience experience, Map<String, String> content)
  {
    super(experience);
    _content = content;
    _defaultContent = content.get("default");
    _bgAlert = new HashMap<>();
  }

  /**
   * Create {@link com.dortaro.moca.proximity.action.ContentAction} based a JSON object.
   * @param json JSONObject containing content action data.
   * @throws JSONException
   */
  protected ContentAction(JSONObject json) throws JSONException {
    // Every value under "content" is read as a string. If there is no "default" key, getContent()
    // returns null whenever no language key matches.
    _content = new HashMap<String, String>();
    final JSONObject jsonContent = json.getJSONObject("content");
    if (jsonContent != null) {
      final Iterator<String> it = jsonContent.keys();
      while (it.hasNext()) {
        String key = it.next();
        _content.put(key, jsonContent.getString(key));
      }
    }

    _defaultContent = _content.get("default");

    _bgAlert = new HashMap<String, String>();
    // "bgAlert" is optional. If reading it fails, entries read before the failure stay and a
    // "default" entry is added from getBackgroundAlert(). With no entries yet, that is
    // getDefaultBackgroundAlert()'s text.
    try {
      final JSONObject jsonBgAlert = json.getJSONObject("bgAlert");
      if (jsonBgAlert != null) {
        final Iterator<String> it = jsonBgAlert.keys();
        while (it.hasNext()) {
          String key = it.next();
          _bgAlert.put(key, jsonBgAlert.getString(key));
        }
      }
    } catch (Exception ex)
    {
      _bgAlert.put("default", getBackgroundAlert());
    }
  }

  /**
   * Get the content for the current language, or the default content if there is none.
   * @return The content of this action.
   */
  public Object getContent() {
    String result;
    if (_content != null) {
      String language = Locale.getDefault().getLanguage();
      if (language == null) {
        language = "en";
      }
      result = _content.get(language);
      if (result != null) {
        return result;
      }
    }

    return _defaultContent;
  }

  /**
   * Get the human readable name for this action.
   * @return The caption of this action.
   */
  public String getCaption() {
    // When there is no content, this yields the four-letter text "null", not a null reference.
    return String.valueOf(getContent());
  }

  /**
   * Never throws. Text that parses as a URL comes back in URL form, anything else comes back
   * unchanged, and null is returned only when there is no content.
   */
  protected String getUrl() {
    String result;

    final Object obj = getContent();
    if (obj == null) {
      result = null;
    } else {
      try {
        final URL url = new URL(obj.toString());
        result = url.toString();
      }
      catch (Exception ex)
      {
        result = obj.toString();
      }

    }

    return result;
  }

  /**
   * Get localized text which is shown in case the application is in background.
   * @return Text message that should be shown in case the application is in background.
   */
  public String getBackgroundAlert() {
    String result;
    if (_bgAlert != null) {
      String language = Locale.getDefault().getLanguage();
      if (language == null) {
        language = "en";
      }
      result = _bgAlert.get(language);
      if (result != null) {
        // We have localized alert
        return result;
      }
      result = _bgAlert.get("default");
      if (result != null)
      {
        // We have the default alert
        return result;
      }
    }

    return getDefaultBackgroundAlert();
  }

  /**
   * Get default text which is shown in case the application is in background.
   * @return Default text message that should be shown in case the application is in background.
   */
  public String getDefaultBackgroundAlert() {
    return "You have new content available. See it now?";
  }
}
