/*
 * Pairs a trigger parsed from JSON with the action it runs. On each ranging pass, ProximityManager
 * checks the trigger whenever its beacon changed, and fires the action if the trigger is met.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.proximity.action.ActionFactory;
import com.dortaro.moca.proximity.action.BaseAction;
import com.dortaro.moca.proximity.helpers.Resolver;
import com.dortaro.moca.proximity.trigger.BaseTrigger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign's experience: when its trigger fires, its action runs.
 */
public class Experience {

  private final String _id;
  private final String _campaignId;
  private final BaseTrigger _trigger;
  private final BaseAction _action;

  Experience(JSONObject json, Resolver resolver) throws JSONException {
    _id = json.getString("id");
    // The campaign id is optional and null when absent; actions report it as their campaign id.
    _campaignId = json.optString("campaignId", null);
    // The resolver is the ProximityData still being built, so triggers can look up only beacons
    // parsed before the experiences.
    _trigger = BaseTrigger.fromJson(json.getJSONObject("trigger"), resolver);
    _action = ActionFactory.actionFromJson(json.getJSONObject("action"));
    // Links the action back to this experience, so its action id and campaign id resolve to this
    // experience's; without this link, getActionId returns null.
    _action.setExperience(this);
  }

  public String getId() { return _id; }
  public String getCampaignId() { return _campaignId; }
  public BaseTrigger getTrigger() { return _trigger; }
  public Action getAction() { return _action; }
}
