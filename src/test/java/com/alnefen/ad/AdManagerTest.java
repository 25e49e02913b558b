/*
 * Checks under Robolectric how AdManager shows banner, interstitial and app wall ads, as set by
 * the default shared preferences. Each test seeds the preferences, calls AdManager.init on the
 * activity and inspects the content view, the window manager or the shadows.
 */
package com.alnefen.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /**
   * Takes key, value pairs. The values "true" and "false" are stored as booleans and all others as
   * strings. An odd count fails on the missing value. Earlier keys stay, since nothing is cleared.
   */
  private void prefs(String... keyValues) {
    android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    for (int i = 0; i < keyValues.length; i += 2) {
      if (keyValues[i + 1].equals("true") || keyValues[i + 1].equals("false")) {
        editor.putBoolean(keyValues[i], Boolean.parseBoolean(keyValues[i + 1]));
      } else {
        editor.putString(keyValues[i], keyValues[i + 1]);
      }
    }
    editor.commit();
  }

  /** The banner block that AdManager added last to the activity's content. */
  private ViewGroup banner() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
  }

  @After
  public void clean() {
    // Clearing AdManager after each test keeps a banner view from one test out of the next.
    AdManager.clean();
  }

  @Test
  public void dockedBannerWithCloseButtonFollowsPreferences() {
    // With st_is_vm false the banner is docked in the content view, and st_is_bottom false puts it
    // at the top. Passing true adds a close button as the second child, which hides the block.
    prefs("st_is_vm", "false", "st_is_bottom", "false", "st_appId", "app", "st_banner_pos_id", "banner");
    AdManager.init(activity).initBannerAd(true);
    ViewGroup block = banner();
    assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) block.getLayoutParams()).gravity);
    View close = block.getChildAt(1);
    close.performClick();
    assertEquals(View.GONE, block.getVisibility());

    AdManager.clean();
    // The keys from the first call remain. With st_is_bottom true and false passed, the banner
    // sits at the bottom with a single child.
    prefs("st_is_bottom", "true");
    AdManager.init(activity).initBannerAd(false);
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
    assertEquals(1, banner().getChildCount());
  }

  @Test
  public void floatingBannerByDefaultIsRemovedOnClean() {
    // With no preferences set, the banner floats in its own window with the BannerView as the
    // first child, and clean removes that window.
    AdManager.init(activity).initBannerAd(true);
    ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
    View floating = windows.getViews().get(windows.getViews().size() - 1);
    assertTrue(((ViewGroup) floating).getChildAt(0) instanceof BannerView);
    AdManager.clean();
    assertFalse(windows.getViews().contains(floating));
  }

  @Test
  public void interstitialAndAppWallShowUnlessTurnedOff() {
    // With st_is_turn false, neither the interstitial popup nor the banner appears.
    prefs("st_is_turn", "false", "st_appId", "app", "st_interteristal_pos_id", "inter", "st_app_wall_pos_id", "wall");
    AdManager.init(activity).showInterstitialAd();
    AdManager.init(activity).initBannerAd(true);
    assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    AdManager.clean();

    // Once it is turned on, the interstitial shows as a popup window and the app wall as a dialog.
    prefs("st_is_turn", "true");
    AdManager manager = AdManager.init(activity);
    manager.showInterstitialAd();
    assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    manager.showAppwall();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
