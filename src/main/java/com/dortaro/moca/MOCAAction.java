package com.dortaro.moca;

/**
 * An action of a proximity campaign.
 */
public interface MOCAAction {

  /**
   * @return the action id.
   */
  String getActionId();

  /**
   * @return the id of the campaign the action belongs to.
   */
  String getCampaignId();
}
