package com.dortaro.moca.proximity.action;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.ApplicationState;
import com.dortaro.moca.proximity.Action;
import com.dortaro.moca.proximity.Experience;
import com.dortaro.moca.proximity.Situation;

/**
 * Base of the actions: the action id is its experience's id.
 */
public abstract class BaseAction implements Action {

  private Experience _experience;

  protected BaseAction() {
  }

  protected BaseAction(Experience experience) {
    _experience = experience;
  }

  @Override
  public Experience getExperience() {
    return _experience;
  }

  public void setExperience(Experience experience) {
    _experience = experience;
  }

  @Override
  public String getActionId() {
    return _experience != null ? _experience.getId() : null;
  }

  @Override
  public String getCampaignId() {
    return _experience != null ? _experience.getCampaignId() : null;
  }

  /**
   * @return the text of the local push posted when the action fires in the background.
   */
  public abstract String getBackgroundAlert();

  @Override
  public void fire() {
    final MOCA.LibContext ctx = MOCA.shared();
    if (ctx.getApplicationState() == ApplicationState.Active) {
      display(Situation.Foreground);
    } else {
      // The notification's tap comes back through PushManager.handleMessageClicked.
      ctx.getPushManager().sendLocalPush(getActionId(), getBackgroundAlert(), true, null, null);
    }
  }

  /**
   * Tracks the action as displayed.
   */
  protected void trackDisplayed(String url, Situation situation) {
    MOCA.shared().getTracker().trackActionDisplayed(this, "display", url, situation);
  }
}
