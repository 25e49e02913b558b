/*
 * Checks starting the SDK from manifest meta-data, that a second start is ignored, that calls are
 * refused after shutdown, and that a blank key or an absent secret fails.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MOCATest extends SdkTestCase {

  @Test
  public void initializesFromManifestAndShutsDown() {
    // The meta-data string "debug" becomes MOCALogLevel.Debug.
    meta.putString("moca.LOG_LEVEL", "debug");
    MOCA.initializeSDK(app);

    assertTrue(MOCA.initialized());
    assertEquals("key", MOCA.getAppKey());
    assertNotNull(MOCA.getInstance().getId());
    assertEquals(MOCALogLevel.Debug, MOCA.getLogLevel());

    // While the SDK is initialized, a second call with another config leaves the first key in
    // place.
    MOCA.initializeSDK(app, MOCAConfig.getDefault("other", "other"));
    assertEquals("key", MOCA.getAppKey());

    MOCA.shutdown();
    assertFalse(MOCA.initialized());
    try {
      MOCA.getAppKey();
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void missingSecretOrKeyLeavesSdkUninitialized() {
    meta.remove("moca.APP_SECRET");
    assertInvalidConfiguration();
    meta.putString("moca.APP_SECRET", "secret");
    // A key of only whitespace is refused just like a missing secret, and both leave initialized()
    // false.
    meta.putString("moca.APP_KEY", " ");
    assertInvalidConfiguration();
  }

  private void assertInvalidConfiguration() {
    try {
      MOCA.initializeSDK(app);
      fail();
    } catch (MOCAException e) {
      assertEquals(MOCAException.ErrorCode.InvalidConfiguration, e.getErrorCode());
    }
    assertFalse(MOCA.initialized());
  }
}
