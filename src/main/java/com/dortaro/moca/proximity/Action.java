package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCAAction;

/**
 * An action of a proximity experience.
 */
public interface Action extends MOCAAction {

  /**
   * @return the experience of the action, or null for an action that came by push.
   */
  Experience getExperience();

  /**
   * @return the human readable name of the action.
   */
  String getCaption();

  /**
   * Shows the action while the app is in the foreground, else posts a local push for it.
   */
  void fire();

  /**
   * Shows the action now.
   */
  void display(Situation situation);
}
