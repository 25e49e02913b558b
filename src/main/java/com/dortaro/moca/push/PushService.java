/*
 * An IntentService that sends push-related intents to the shared PushManager, choosing the handler
 * by the intent's action string, on the service's worker thread. onHandleIntent drops every intent
 * while MOCA is not initialized and logs any exception raised while handling one. In every case it
 * then calls completeWakefulIntent, which releases a wake lock if a WakefulBroadcastReceiver
 * started this intent. requestPushRegistrationAsync starts this same service with the registration
 * action, and that action leads to a token refresh.
 */
package com.dortaro.moca.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.MLog;

public class PushService extends IntentService implements PushConstants
{

    public PushService() {
        super("PushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            if ( !MOCA.initialized() )
            {
                MLog.w("MOCA is not initialized. Ignore push intent.");
                return;
            }
            handleIntent(intent);
        }
        catch (Exception ex)
        {
            MLog.e("PushService handle intent failed", ex);
        }
        finally
        {
            // Placed in finally so the wake lock is released on the early return and on exceptions
            // as well as after normal handling.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    protected void handleIntent(Intent intent) throws Exception
    {
        if ( MLog.isVerboseEnabled() ) {
            MLog.v("Push service will handle intent: " + intent);
        }

        // Returns before the PushManager is fetched, so a null intent does nothing beyond the
        // verbose log above.
        if ( intent == null ) {
            return;
        }

        PushManager pm = MOCA.shared().getPushManager();
        Bundle data = intent.getExtras();

        // A null action makes the String switch throw a NullPointerException, which onHandleIntent
        // catches and logs.
        switch (intent.getAction()) {
            // This receive action is handled as a click on the notification, not as a new incoming
            // message.
            case "com.moca.push.ACTION_PUSH_RECEIVE":
                pm.handleMessageClicked(data);
                break;

            case "com.moca.push.ACTION_PUSH_DISMISSED":
                pm.handleMessageDismissed(data);
                break;

            // Reached both from the platform broadcast and from requestPushRegistrationAsync
            // below.
            case "com.google.android.c2dm.intent.REGISTRATION":
                pm.refreshToken();
                break;

            // The extras are passed on unchanged and may be null when the intent carries none.
            case "com.google.android.c2dm.intent.RECEIVE":
                pm.handleGcmMessage(data);
                break;

            default:
                MLog.w("Unsupported push action " + intent.getAction() + ". Ignore and continue.");
        }
    }

    /**
     * Requests new platform push notifications token, that may be provided async.
     */
    public static void requestPushRegistrationAsync(Context ctx)
    {
        Intent intent = new Intent(ctx, PushService.class);
        intent.setAction("com.google.android.c2dm.intent.REGISTRATION");
        ctx.startService(intent);
    }
}
