/*
 * Handles push messaging end to end: registering and unregistering the device token, filtering and
 * showing incoming messages, and routing notification taps to actions. startGcm sets the running
 * flag, stopGcm clears it, and refreshToken does nothing while it is false. Every token change
 * goes through updateLocalToken, and isPushAvailable checks the stored token before accepting
 * incoming data. Incoming data flows from handleGcmMessage into processMessage, which drops
 * duplicates, expired messages and messages for other segments. It then runs a command or a custom
 * action, or it shows a notification whose intents point back at MOCAPushReceiver and broadcasts
 * the receipt.
 */
package com.dortaro.moca.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.iid.InstanceID;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.proximity.Action;
import com.dortaro.moca.proximity.ProximityManager;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.trackers.ProfileTracker;
import com.dortaro.moca.utils.MLog;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.SystemInfo;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Manages GCM push registration, incoming push messages and notifications.
 */
@SuppressWarnings("unused")
public class PushManager implements PushConstants {

  /**
   * Resource ID of the small notification icon. It starts as the app icon and can be replaced by a
   * numeric custom property.
   */
  private int _pushIcon;
  private PushStore _store;
  /**
   * Kept only in this object and never persisted, so a new manager always starts as not running.
   */
  private boolean _gcmRunning = false;
  private MOCA.LibContext _ctx;

  private PushManager(MOCA.LibContext ctx)
  {
    _ctx = ctx;

    final Application app = _ctx.getApplication();

    _pushIcon = app.getApplicationInfo().icon;
    // The custom property must parse as a decimal integer. A value such as "abc" logs a warning
    // and keeps the app icon.
    final String iconValue = _ctx.getConfig().getCustomProperty(MOCAConfig.MOCA_CUSTOM_PUSH_ICON);
    if (iconValue != null)
    {
      try {
        _pushIcon = Integer.parseInt(iconValue);
      }
      catch (Exception ex)
      {
        MLog.w("Invalid custom icon identifier in moca.CUSTOM_PUSH_ICON property.");
      }
    }

    // The store answers the duplicate check by canonical ID, so it is loaded here, before any
    // message can be processed.
    _store = new PushStore();
    _store.loadSilent();
  }

  /**
   * Each call builds a new manager, which reads the icon again and reloads the store. No shared
   * instance is cached.
   */
  public static PushManager getInstance(MOCA.LibContext ctx) {
    return new PushManager(ctx);
  }

  public static boolean isGcmAvailable(Context context)
  {
    return GcmHelper.isGCMAvailable(context);
  }

  /**
   * Registration runs asynchronously in PushService. The flag is set right away, before any token
   * exists.
   */
  public void startGcm()
  {
    MLog.d("Request GCM push registration...");
    PushService.requestPushRegistrationAsync(_ctx.getApplication());
    _gcmRunning = true;
  }

  public void stopGcm()
  {
    // unregister
    new AsyncTask<Void, Void, Void>() {
      // Deleting the token does network I/O, so it runs on an AsyncTask background thread. The
      // local token is cleared only after deleteToken succeeds, so an IOException leaves the
      // stored token in place.
      protected Void doInBackground(Void... params) {
        final String scope = "GCM";
        try {
          final Context application = _ctx.getApplication();
          final String senderId = _ctx.getGcmSender();
          final InstanceID instanceID = InstanceID.getInstance(application);
          instanceID.deleteToken(senderId, scope);
          updateLocalToken(null);

          MLog.d("GCM token unregistered successfully");
        } catch (IOException ioe) {
          if (MLog.isVerboseEnabled())
            MLog.e("There was an error unregistering device from GCM " + ioe);
          MLog.w("Error unregistering token from GCM. Reason: " + ioe.getMessage());
        }
        return null;
      }
    }.execute();

    // Stop running services
    final Context ctx = _ctx.getApplication();
    // Stopping the service and clearing the flag happen at once on the caller's thread, without
    // waiting for the unregister task to finish.
    final Intent i = new Intent(ctx, PushService.class);
    ctx.stopService(i);
    _gcmRunning = false;
  }

  public boolean isGcmRunning() {
    return _gcmRunning;
  }

  /**
   * Returns true only when the manager is running, the GCM checks pass, a sender ID exists and
   * getToken returns without throwing. Any exception is logged and gives false. getToken makes a
   * blocking network request.
   */
  public boolean refreshToken() {
    boolean result = false;

    if (_gcmRunning)
    {
      MLog.d("PushManager: refresh GCM token");
      if (PushManager.isGcmAvailable(_ctx.getApplication())) {
        try {
          final String senderId = _ctx.getGcmSender();
          if (senderId != null) {
            final InstanceID instanceID = InstanceID.getInstance(_ctx.getApplication());
            final String token = instanceID.getToken(senderId, "GCM", null);
            MLog.i("GCM Push Token: " + token);

            // Storing the token here is what makes isPushAvailable accept incoming messages.
            updateLocalToken(token);

            result = true;
          }
        }
        catch (Exception ex)
        {
          MLog.e("Failed to obtain GCM push token", ex);
        }
      }
    }

    return result;
  }

  /**
   * Messages are dropped until a token is stored. A message whose "from" field names a sender
   * other than the configured one is ignored, but a message with no "from" field passes.
   */
  public void handleGcmMessage(Bundle data) {
    if (!isPushAvailable()) {
      MLog.e("Received intent from GCM without registering.");
    } else {
      if (data == null) {
        MLog.e("Received intent from GCM without data.");
        return;
      }
      final String sender = data.getString("from");
      if (sender != null && !sender.equals(_ctx.getConfig().getGcmSender())) {
        MLog.i("Ignoring GCM message from sender: " + sender);
        return;
      }

      String messageType = data.getString("message_type");

      // A deleted_messages notice only reports how many pending messages the server discarded, so
      // nothing is shown for it.
      if ("deleted_messages".equals(messageType)) {
        String total = data.getString("total_deleted");
        MLog.i("GCM deleted " + total + " pending messages.");

      } else {
        PushMessage message = new PushMessage(data);
        processMessage(message);
      }
    }
  }

  /**
   * The opened-push trackers both run first, with no action ID. Routing then tries the action ID
   * extra, next an action inside a parcelled PushMessage, and otherwise opens the app's launch
   * activity.
   */
  public void handleMessageClicked(Bundle data)
  {
    MLog.d("Handle push notification clicked");

    final ProfileTracker tracker = _ctx.getProfileTracker();
    tracker.trackPushOpened(null);

    final EventTracker events = _ctx.getTracker();
    events.trackPush(true, null, true, _ctx.getApplicationState());

    String actionId = getMocaActionId(data);
    if (actionId != null) {
      handleActionFromPush(actionId);
    } else {
      PushMessage message = data != null ? data.getParcelable("com.moca.push.EXTRA_PUSH_MESSAGE") : null;
      if (message != null)
      {
        Action action = message.getAction();
        if (action != null) {
          handleActionFromPush(action);
          return;
        }
      }

      final Application app = MOCA.getApplication();
      // getLaunchIntentForPackage returns null when the package has no launcher activity, and in
      // that case nothing is started.
      final Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

      if (launchIntent != null)
      {
        app.startActivity(launchIntent);
      }
    }
  }

  public void handleMessageDismissed(Bundle data)
  {
  }

  private void handleActionFromPush(String actionId)
  {
    ProximityManager pm = _ctx.getProximityManager();
    if (pm != null) {
      pm.handleActionFromPush(actionId);
    }
  }

  private void handleActionFromPush(Action action)
  {
    ProximityManager pm = _ctx.getProximityManager();
    if (pm != null) {
      pm.handleActionFromPush(action);
    }
  }

  /**
   * Posts a local notification whose tap broadcasts the receive action to MOCAPushReceiver,
   * carrying the action ID. A null category becomes "promo". The notification uses actionId as its
   * tag and 0 as its ID, so a second call with the same actionId replaces the first.
   */
  public void sendLocalPush(String actionId, String alert, boolean autoDismiss, String category, NotificationCompat.Style style) {
    if (category == null) {
      category = "promo";
    }

    final Application app = _ctx.getApplication();
    final Intent i = new Intent(app, MOCAPushReceiver.class);
    i.setData(Uri.parse("intent://moca/action/" + actionId));
    i.setAction("com.moca.push.ACTION_PUSH_RECEIVE");
    if (actionId != null) {
      i.putExtra("com.dortaro.moca.ui.ACTION_ID", actionId);
    }

    // The PendingIntent uses request code 0 and no flags, and a matching existing one is reused.
    // Here the intents differ by their data URI, which embeds the action ID.
    PendingIntent pIntent = PendingIntent.getBroadcast(app, 0, i, 0);

    final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    Notification noti = new NotificationCompat.Builder(app)
            .setContentTitle(SystemInfo.getAppName())
            .setContentText(alert)
            .setContentIntent(pIntent)
            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
            .setSound(alarmSound)
            .setGroup(SystemInfo.getAppName())
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setTicker(getTicker(SystemInfo.getAppName()))
            .setUsesChronometer(false)
            .setSortKey(String.valueOf(System.currentTimeMillis()))
            .setCategory(category)
            .setStyle(style)
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setAutoCancel(autoDismiss)
            .setLocalOnly(true)
            .setSmallIcon(_pushIcon)
            .build();
    NotificationManager notificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(actionId, 0, noti);

      final ProfileTracker tracker = _ctx.getProfileTracker();
      tracker.trackPushDisplayed(actionId);
    }
  }

  /**
   * setPushToken reports whether the stored value changed, and the instance is uploaded only when
   * it did. Refreshing with the same token causes no upload, and passing null clears the token.
   */
  private void updateLocalToken(String token)
  {
    final Instance instance = _ctx.getInstance();
    if (instance.setPushToken(token)) {
      if (token == null) {
        MLog.d("Deleting token from MOCA Cloud");
      } else {
        MLog.d("Uploading changed push registration to cloud.");
      }
      instance.uploadAsync();
    }
  }

  /**
   * Any language other than the three listed gives the English form. For example, source
   * "Shop" gives "Shop message".
   */
  private static String getTicker(String source)
  {
    final Locale loc = Locale.getDefault();
    final String lang = loc.getLanguage();
    return "es".equalsIgnoreCase(lang) ? "Mensaje de " + source :
            "ca".equalsIgnoreCase(lang) ? "Missatge de " + source :
                    "fr".equalsIgnoreCase(lang) ? "Message du " + source :
                            source + " message";
  }

  /**
   * Opens the action named by the action ID extra, or the launch activity when there is no ID.
   * Either way it then tracks the open with that ID, which may be null.
   */
  private void handleMocaMessageClicked(Bundle data) {
    MLog.d("Handle MOCA push notification opened");

    String actionId = getMocaActionId(data);
    if (actionId != null) {
      ProximityManager pm = _ctx.getProximityManager();
      if (pm != null) {
        pm.handleActionFromPush(actionId);
      }
    } else {
      final Application app = MOCA.getApplication();
      final Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

      if (launchIntent != null)
      {
        app.startActivity(launchIntent);
      }
    }
    final ProfileTracker tracker = _ctx.getProfileTracker();
    tracker.trackPushOpened(actionId);
  }

  /**
   * Push counts as available as soon as the profile holds a token, whether or not GCM is currently
   * running.
   */
  private boolean isPushAvailable() {
    final Instance instance = _ctx.getInstance();
    return instance.getProfile().getPushToken() != null;
  }

  /**
   * The checks run in a fixed order: token, duplicate canonical ID, expiry, then segment. A
   * rejected message returns early, so no notification or receipt broadcast is produced for it.
   */
  private void processMessage(PushMessage message) {
    if (!isPushAvailable()) {
      MLog.e("Received intent from GCM without registering.");
      return;
    }

    if (!isUniqueCanonicalId(message.getCanonicalPushId())) {
      MLog.i("Received a duplicate push with canonical ID: " + message.getCanonicalPushId() + ". Ignoring.");
      return;
    }

    if (message.isExpired()) {
      MLog.d("Received expired push message, ignoring.");
      return;
    }

    if (message.hasSegment() && !acceptSegment(message.getSegment())) {
      MLog.v("Skipping message for segment " + message.getSegment());
      return;
    }

    // Commands go to the admin component. Custom actions run directly, without a notification and
    // without a receipt broadcast.
    if (message.isCommand()) {
      processCommand(message);
    } else if (message.isCustomAction()) {
      handleActionFromPush(message.getAction());
    } else {
      // Generic or default message.
      Integer notificationId = null;
      if (message.hasUserMessage()) {
        notificationId = showNotification(message);
      }
      Action action = message.getAction();
      // In the generic branch, an action whose caption equals "custom action" in any letter case
      // also runs, after the notification is posted.
      if (action != null && action.getCaption().equalsIgnoreCase("custom action")) {
        handleActionFromPush(action);
      }
      // The receipt is broadcast even when the message has no user text, and in that case the
      // notification ID is null.
      sendPushReceivedBroadcast(message, notificationId);
    }

  }

  private void processCommand(PushMessage message) {
    String command = message.getCommand();
    _ctx.getAdmin().executeCommand(command);
  }

  /**
   * Returns the ID from addPushDisplayed even when building the notification gives null. It
   * returns null only if something throws.
   */
  private Integer showNotification(PushMessage message) {
    Notification notification = null;

    Integer notificationId;
    try {
      final Instance instance = _ctx.getInstance();
      notificationId = instance.addPushDisplayed();

      notification = createNotification(message, notificationId);
      if (notification == null) {
        return notificationId;
      }
    } catch (Exception ex) {
      MLog.e("Unable to create and display notification.", ex);
      return null;
    }

    // Vibrate or sound unless we're in quiet hours. If it's enabled.
    if (!isVibrateEnabled() || isInQuietTime()) {
      // Vibration is removed from both the explicit pattern and the defaults bitmask, because the
      // DEFAULT_VIBRATE bit alone would still make the device vibrate.
      notification.vibrate = null;
      notification.defaults &= ~Notification.DEFAULT_VIBRATE;
    }
    if (!isSoundEnabled() || isInQuietTime()) {
      notification.sound = null;
      notification.defaults &= ~Notification.DEFAULT_SOUND;
    } else {
      // With sound enabled, the default-sound bit is added to the vibrate and lights defaults that
      // createNotification set.
      notification.defaults |= Notification.DEFAULT_SOUND;
    }

    // Notification.contentIntent
    Application app = _ctx.getApplication();
    // A random UUID category makes each intent distinct when PendingIntents are matched, since
    // extras are not compared. Without it, every notification would share request code 0 and reuse
    // one PendingIntent with stale extras.
    Intent contentIntent = new Intent(app, MOCAPushReceiver.class)
            .setAction("com.moca.push.ACTION_PUSH_RECEIVE")
            .addCategory(UUID.randomUUID().toString())
            .putExtra("com.moca.push.EXTRA_PUSH_MESSAGE", message)
            .putExtra("com.moca.push.EXTRA_NOTIFICATION_ID", notificationId);
    // Any content intent the built notification already had is kept as an extra before it is
    // replaced below.
    if (notification.contentIntent != null) {
      contentIntent.putExtra(
              "com.moca.push.EXTRA_NOTIFICATION_CONTENT_INTENT",
              notification.contentIntent);
    }

    // Notification.deleteIntent
    Intent deleteIntent = new Intent(app, MOCAPushReceiver.class)
            .setAction("com.moca.push.ACTION_PUSH_DISMISSED")
            .addCategory(UUID.randomUUID().toString())
            .putExtra("com.moca.push.EXTRA_PUSH_MESSAGE", message)
            .putExtra("com.moca.push.EXTRA_NOTIFICATION_ID", notificationId);
    if (notification.deleteIntent != null) {
      deleteIntent.putExtra(
              "com.moca.push.EXTRA_NOTIFICATION_DISMISS_INTENT",
              notification.deleteIntent);
    }

    // Both the tap and the dismissal now broadcast to MOCAPushReceiver, which forwards them to
    // PushService.
    notification.contentIntent = PendingIntent.getBroadcast(app, 0, contentIntent, 0);
    notification.deleteIntent = PendingIntent.getBroadcast(app, 0, deleteIntent, 0);

    // Show notification
    MLog.d("Posting notification " + notification + " with ID " + notificationId);

    NotificationManager notificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      // The instance ID serves as the tag, and together with the numeric ID it identifies this
      // notification for a later update or cancel.
      final String tag = _ctx.getInstance().getId();
      notificationManager.notify(tag, notificationId, notification);

      final ProfileTracker tracker = _ctx.getProfileTracker();
      tracker.trackPushDisplayed(null);
    }

    return notificationId;
  }

  private Notification createNotification(PushMessage message, Integer notificationId) {
    Application app = _ctx.getApplication();

    // The title falls back to the app name when the message title is null or empty. The defaults
    // start as vibrate plus lights, and showNotification adjusts them afterwards.
    String title = Strings.isEmpty(message.getTitle()) ? SystemInfo.getAppName() : message.getTitle();

    int notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

    boolean autoDismiss = true;

    NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
            .setContentTitle(title)
            .setContentText(message.getAlert())
            .setDefaults(notificationDefaults)
            .setGroup(SystemInfo.getAppName())
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setTicker(getTicker(SystemInfo.getAppName()))
            .setUsesChronometer(false)
            .setSortKey(String.valueOf(System.currentTimeMillis()))
            .setCategory(message.getCategory())
            .setStyle(null)
            .setAutoCancel(autoDismiss)
            .setLocalOnly(true)
            .setSmallIcon(_pushIcon);
    if (message.getSubject() != null) {
      builder.setSubText(message.getSubject());
    }

    return builder.build();
  }

  private boolean isVibrateEnabled() {
    return _ctx.getConfig().isPushVibrateEnabled();
  }

  private boolean isSoundEnabled() {
    return _ctx.getConfig().isPushSoundEnabled();
  }

  private boolean isInQuietTime() {
    // Always false, so quiet hours never remove sound or vibration in showNotification.
    return false;
  }

  private void sendPushReceivedBroadcast(PushMessage message, Integer notificationId) {
    // The broadcast is limited to this package and to receivers that hold the library permission.
    // It carries the message and, when one was shown, the notification ID.
    String packageName = MOCA.getPackageName();
    Intent intent = new Intent("com.moca.push.ACTION_PUSH_RECEIVED")
            .putExtra("com.moca.push.EXTRA_PUSH_MESSAGE", message)
            .addCategory(packageName)
            .setPackage(packageName);

    if (notificationId != null) {
      intent.putExtra("com.moca.push.EXTRA_NOTIFICATION_ID", notificationId);
    }

    _ctx.getApplication().sendBroadcast(intent, MOCA.getMOCAPermission());
  }

  private boolean isUniqueCanonicalId(String canonicalPushId) {
    // A message with no canonical ID, or an empty one, is never treated as a duplicate. Otherwise
    // the store decides.
    if (canonicalPushId == null || canonicalPushId.length() == 0) {
      return true;
    }
    return _store.isUniqueCanonicalId(canonicalPushId);
  }

  private boolean acceptSegment(String segment) {
    boolean result;
    // An empty segment is always accepted. A named segment is rejected when there is no proximity
    // manager, and otherwise the proximity manager decides.
    if (segment == null || segment.length() == 0) {
      result = true;
    } else {
      final ProximityManager pm = _ctx.getProximityManager();
      result = pm != null && pm.acceptSegment(segment);
    }
    return result;
  }

  private String getMocaActionId(Bundle data)
  {
    // Returns null when the bundle is null or has no action ID extra.
    return data != null ? data.getString("com.dortaro.moca.ui.ACTION_ID") : null;
  }
}
