/*
 * Exercises push handling end to end. GCM-style RECEIVE broadcasts go through the app's receiver,
 * which starts PushService, and runPushService runs each such start on the test thread while
 * keeping other started services in started. The tests cover token registration and removal
 * against the stubbed cloud, showing a message only once, routing of segment, command and
 * custom-action messages, and what tapping a notification opens, including content chosen by
 * locale.
 */
package com.dortaro.moca.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.SdkTestCase;
import com.dortaro.moca.proximity.action.CustomAction;
import com.dortaro.moca.ui.WebPageActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushTest extends SdkTestCase {

  /**
   * The url action has per-language content plus a default entry, and the default locale decides
   * which entry opens.
   */
  private static final String URL_ACTION = "{\"type\":\"url\",\"content\":{\"en\":\"http://example.com/sale\","
      + "\"es\":\"http://example.com/oferta\",\"default\":\"http://example.com/other\"}}";

  /** The services other than PushService that were started. */
  private final List<Intent> started = new ArrayList<>();

  /** Runs the PushService starts that are pending, as the system would. */
  private void runPushService() {
    idle();
    // Drains every pending service start. PushService starts are handled synchronously, so their
    // effects are visible once the loop ends.
    for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
      if (PushService.class.getName().equals(i.getComponent().getClassName())) {
        new PushService().onHandleIntent(i);
      } else {
        started.add(i);
      }
    }
  }

  /** Delivers a GCM message from the SDK's sender through GcmReceiver. */
  private void receive(String... fields) {
    // The test expects only messages whose "from" is 1234 to be handled as the SDK's. A "from"
    // pair in fields overwrites this extra, which the other-sender case relies on. Fields come in
    // key/value pairs, so an odd count makes fields[i + 1] throw.
    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
        .addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra("from", "1234");
    for (int i = 0; i < fields.length; i += 2) {
      intent.putExtra(fields[i], fields[i + 1]);
    }
    app.sendBroadcast(intent);
    runPushService();
  }

  /**
   * Returns null when no notification has that text, and tap then throws.
   */
  private Notification notification(String text) {
    for (Notification n : notifications()) {
      if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
    }
    return null;
  }

  private void tap(String text) throws Exception {
    notification(text).contentIntent.send();
    runPushService();
  }

  /**
   * Play services is installed and the registration started by init is run, so the instance holds
   * a push token when this returns.
   */
  private MOCA.LibContext initRegistered() {
    installPlayServices();
    MOCA.LibContext ctx = init();
    runPushService();
    return ctx;
  }

  @Test
  public void registersTokenAndDeletesItWhenSwitchedOff() throws Exception {
    MOCA.LibContext ctx = init();
    // Without Play services, push is unavailable and no token is stored.
    assertFalse(MOCA.isRemotePushAvailable());
    runPushService();
    assertNull(ctx.getInstance().getProfile().getPushToken());
    MOCA.shutdown();

    ctx = initRegistered();
    assertTrue(MOCA.isRemotePushAvailable());
    String token = ctx.getInstance().getProfile().getPushToken();
    assertNotNull(token);
    // The token reaches the cloud in the instance's profile. Switching push off clears it both
    // locally and in the uploaded profile.
    assertEquals(token, cloud.getInstances().get(ctx.getInstance().getId())
        .getJSONObject("profile").getString("pushToken"));

    MOCA.setRemotePushEnabled(false);
    assertNull(ctx.getInstance().getProfile().getPushToken());
    assertFalse(cloud.getInstances().get(ctx.getInstance().getId()).getJSONObject("profile").has("pushToken"));
  }

  @Test
  public void messageIsShownOnceUnlessExpiredOrFromAnotherSender() {
    init();
    // A message that arrives before registration shows nothing.
    receive("alert", "before registration");
    assertTrue(notifications().isEmpty());
    MOCA.shutdown();

    initRegistered();
    receive("push_id", "p1", "title", "Sale", "alert", "50% off", "subject", "today");
    assertEquals(1, notifications().size());
    Bundle shown = notification("50% off").extras;
    assertEquals("Sale", shown.getString(Notification.EXTRA_TITLE));
    assertEquals("50% off", shown.getString(Notification.EXTRA_TEXT));
    assertEquals("today", shown.getString(Notification.EXTRA_SUB_TEXT));
    // Besides the notification, the SDK broadcasts ACTION_PUSH_RECEIVED with the message, whose
    // canonical id is the push_id.
    Intent received = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals("com.moca.push.ACTION_PUSH_RECEIVED", received.getAction());
    assertEquals("p1", ((PushMessage) received.getParcelableExtra("com.moca.push.EXTRA_PUSH_MESSAGE")).getCanonicalPushId());

    // Repeating push_id p1 shows nothing, even after shutdown and a new init. An expiration of
    // 1500 and another sender also suppress display, so the count stays at 1.
    receive("push_id", "p1", "alert", "again");
    MOCA.shutdown();
    init();
    receive("push_id", "p1", "alert", "after restart");
    receive("alert", "expired", "expiration", "1500");
    receive("from", "other", "alert", "other sender");
    assertEquals(1, notifications().size());

    // Without a title, the notification's title is expected to be com.dortaro.moca.
    receive("alert", "untitled");
    assertEquals(2, notifications().size());
    assertEquals("com.dortaro.moca", notification("untitled").extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void segmentCommandAndCustomActionMessagesAreRouted() {
    MOCA.LibContext ctx = initRegistered();
    // The segment message stays hidden until the instance is in vip-customers. Adding the vip tag
    // and uploading gets that segment back from the cloud, which answers an instance with the
    // segments whose tag it carries.
    receive("alert", "vip only", "com.moca.push.segment", "vip-customers");
    assertTrue(notifications().isEmpty());
    MOCA.getInstance().addTag("vip");
    ctx.getInstance().uploadAsync();
    receive("alert", "vip only", "com.moca.push.segment", "vip-customers");
    assertEquals(1, notifications().size());

    // A sync command starts a service with ACTION_SYNC, and an unknown command starts none.
    receive("com.moca.push.cmd", "sync");
    int services = started.size();
    assertEquals(MOCACoreReceiver.ACTION_SYNC, started.get(services - 1).getAction());
    receive("com.moca.push.cmd", "reboot");
    assertEquals(services, started.size());

    // A message with only a custom action posts no notification. It broadcasts ACTION_CUSTOM,
    // limited to this package, with the default content.
    receive("com.moca.push.action", "{\"type\":\"custom\",\"content\":{\"default\":\"coupon\"}}");
    assertEquals(1, notifications().size());
    Intent custom = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals(CustomAction.ACTION_CUSTOM, custom.getAction());
    assertEquals(app.getPackageName(), custom.getPackage());
    assertEquals("coupon", custom.getStringExtra(CustomAction.EXTRA_CONTENT));
  }

  @Test
  public void tapTracksOpenThenFiresActionOrOpensApp() throws Exception {
    MOCA.LibContext ctx = initRegistered();
    receive("alert", "sale", "com.moca.push.action", URL_ACTION);
    // Tapping counts one open in the profile and opens the en URL in WebPageActivity.
    tap("sale");
    assertEquals(1, ctx.getInstance().getProfile().getPushOpened());
    Intent page = shadowOf(app).getNextStartedActivity();
    assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("http://example.com/sale", page.getStringExtra("com.dortaro.moca.ui.ACTION_URL"));

    ctx.getProximityManager().fetchAsync(null);
    // A local push names an experience, so proximity data is fetched first. Passing true sets
    // FLAG_AUTO_CANCEL, and a tap opens that experience's URL.
    ctx.getPushManager().sendLocalPush("exp-welcome", "Welcome", true, null, null);
    assertEquals(Notification.FLAG_AUTO_CANCEL, notification("Welcome").flags & Notification.FLAG_AUTO_CANCEL);
    tap("Welcome");
    assertEquals("http://example.com/welcome",
        shadowOf(app).getNextStartedActivity().getStringExtra("com.dortaro.moca.ui.ACTION_URL"));

    // Under the Spanish locale the es entry is picked and the local push's ticker text is in
    // Spanish. Passing false leaves auto-cancel off.
    Locale.setDefault(new Locale("es"));
    receive("alert", "oferta", "com.moca.push.action", URL_ACTION);
    tap("oferta");
    assertEquals("http://example.com/oferta",
        shadowOf(app).getNextStartedActivity().getStringExtra("com.dortaro.moca.ui.ACTION_URL"));
    ctx.getPushManager().sendLocalPush("exp-welcome", "Bienvenido", false, null, null);
    Notification local = notification("Bienvenido");
    assertEquals("Mensaje de com.dortaro.moca", local.tickerText.toString());
    assertEquals(0, local.flags & Notification.FLAG_AUTO_CANCEL);

    // A launcher activity is registered so that a PushService start carrying no message opens the
    // app's main activity.
    ComponentName launcher = new ComponentName(app, "com.dortaro.moca.Launcher");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher,
        new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    new PushService().onHandleIntent(new Intent("com.moca.push.ACTION_PUSH_RECEIVE"));
    assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
  }
}
