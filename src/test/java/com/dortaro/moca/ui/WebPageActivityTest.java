package com.dortaro.moca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortaro.moca.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPageActivityTest extends SdkTestCase {

  private WebPageActivity page;

  private WebView show(String extra, String content) {
    page = Robolectric.buildActivity(WebPageActivity.class, new Intent().putExtra(extra, content)).setup().get();
    // The content root holds one layout whose second child is the WebView.
    ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    return (WebView) layout.getChildAt(1);
  }

  @Test
  public void showsUrlOrHtmlAndObeysPageCommands() {
    WebView web = show(Extras.ACTION_URL, "http://example.com/a");
    assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
    // Ordinary links are not overridden. A goto command is handled by starting ACTION_VIEW on its
    // url parameter and finishing the page.
    assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/next"));
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mocasdk://goto?url=http://example.com/b"));
    Intent browser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://example.com/b", browser.getDataString());
    assertTrue(page.isFinishing());

    web = show(Extras.ACTION_EMBEDDED_HTML, "<p>hi</p>");
    assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    // The closeme command also finishes the page.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mocasdk://closeme");
    assertTrue(page.isFinishing());
  }

  @Test
  public void backClosesPageAndOpensApp() {
    // A launcher activity is registered so that back has an app to open.
    ComponentName launcher = new ComponentName(app, "com.dortaro.moca.Home");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

    show(Extras.ACTION_URL, "http://example.com/a");
    page.onBackPressed();
    assertTrue(page.isFinishing());
    assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
  }
}
