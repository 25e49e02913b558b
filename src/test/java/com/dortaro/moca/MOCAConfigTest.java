/*
 * Checks the three ways MOCAConfig is built: from a properties resource, from a Properties object,
 * and from manifest meta-data through getDefault. Values that are present are read, and the
 * optional ones checked here fall back to the DEFAULT_ constants.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.Properties;

public class MOCAConfigTest extends SdkTestCase {

  @Test
  public void propertiesFileGivesValuesAndLeavesAbsentOnesAtDefaults() throws IOException {
    MOCAConfig config = MOCAConfig.loadFromProperties(app, "moca.properties");
    assertEquals("propKey", config.getAppKey());
    assertEquals("propSecret", config.getAppSecret());
    assertEquals(MOCALogLevel.Warning, config.getLogLevel());
    assertEquals(60000, config.getEventUploadIntervalMs());
    assertFalse(config.isProximityServiceEnabled());
    assertTrue(config.isGeoLocationServiceEnabled());
    assertTrue(config.isBackgroundLocationEnabled());
    // Settings the file does not give keep the DEFAULT_ constants.
    assertEquals(MOCAConfig.DEFAULT_DATA_FETCH_INTERVAL_MS, config.getDataFetchIntervalMs());
    assertEquals(MOCAConfig.DEFAULT_CACHE_DISK_SIZE_IN_MB, config.getCacheDiskSizeInMB());
  }

  @Test
  public void propertiesWithoutSecretOrFileFail() {
    // A key with no secret is refused with an IOException, and so is a resource name that cannot
    // be found.
    Properties properties = new Properties();
    properties.setProperty("moca.APP_KEY", "k");
    try {
      MOCAConfig.loadFromProperties(app, properties);
      fail();
    } catch (IOException expected) {
    }
    try {
      MOCAConfig.loadFromProperties(app, "absent.properties");
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void manifestIntervalGivenAsNumberIsRead() {
    // An interval stored as an int in meta-data is read as is, while the string "auto" leaves the
    // default. Any meta-data key can be read back with getCustomProperty.
    meta.putInt("moca.EVENT_UPLOAD_INTERVAL_MS", 900001);
    meta.putString("moca.DATA_FETCH_INTERVAL_MS", "auto");
    MOCAConfig config = MOCAConfig.getDefault(app);
    assertEquals(900001, config.getEventUploadIntervalMs());
    assertEquals(MOCAConfig.DEFAULT_DATA_FETCH_INTERVAL_MS, config.getDataFetchIntervalMs());
    assertEquals(cloud.getUrl(), config.getCustomProperty("moca.CUSTOM_API_URL"));
  }
}
