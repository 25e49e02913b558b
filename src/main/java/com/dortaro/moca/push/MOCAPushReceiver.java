/*
 * Receives push broadcasts and hands only the receive and dismiss actions to PushService as a
 * wakeful service start, so the device stays awake until the service takes over. Other actions are
 * logged and dropped, and nothing is done before the library is initialized.
 */
package com.dortaro.moca.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.MLog;

/**
 * This class handles push notification intents.
 * Messages are forwarded to the dedicated push service.
 */
public class MOCAPushReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any exception is logged and swallowed so that a bad message cannot crash the broadcast.
    try {
      if (MOCA.initialized()) {
        handleIncomingMessage(context, intent);
      }
    } catch (Exception ex) {
      MLog.e("MOCAPushReceiver: OnReceive failed. Recover and continue.", ex);
    }
  }

  private void handleIncomingMessage(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.moca.push.ACTION_PUSH_RECEIVE".equals(action) || "com.moca.push.ACTION_PUSH_DISMISSED".equals(action)) {
      Intent clickIntent = new Intent(context, PushService.class);
      clickIntent.setAction(action);
      clickIntent.putExtras(intent);
      startWakefulService(context, clickIntent);
    } else {
      MLog.w("MOCAPushReceiver: Ignore unknown message " + action);
    }
  }
}
