/*
 * Takes the instance through tagging, properties, login and save against the CloudServer, then
 * restarts the SDK to show everything was kept on the device. A second test maps a refused save
 * and an unreachable one to error codes.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class InstanceTest extends SdkTestCase {

  @Test
  public void instancePersistsTagsPropertiesUserAndSegments() throws Exception {
    init();
    MOCAInstance instance = MOCA.getInstance();
    String id = instance.getId();
    Date birthDay = instance.getBirthDay();
    instance.addTag("visits");
    // A tag added twice without a value counts 2.0, while one added with "2.5" holds 2.5. Together
    // they make two distinct tags.
    instance.addTag("visits");
    instance.addTag("vip", "2.5");
    instance.setProperty("plan", "gold");
    assertEquals("alice", instance.login("alice").getId());
    assertEquals(2.0, instance.getTagValue("visits"), 0);
    assertTrue(instance.containsTag("vip"));
    assertFalse(instance.containsTag("other"));
    assertEquals(2, instance.getTags().size());

    // save reports the same instance and fills in the segments the cloud assigns.
    assertSame(instance, outcome(instance::save));
    assertEquals(Arrays.asList("vip-customers"), instance.getSegments());
    JSONObject uploaded = cloud.getInstances().get(id);
    assertEquals(2.5, uploaded.getJSONObject("tags").getDouble("vip"), 0);
    assertEquals("gold", uploaded.getJSONObject("properties").getString("plan"));
    // The second _tag event is the repeated visits tag, so it carries the running value 2.0 and
    // the step 1.0.
    JSONObject tag = uploaded("type", "_tag").get(1);
    assertEquals(2.0, tag.getDouble("tag_value"), 0);
    assertEquals(1.0, tag.getDouble("tag_delta"), 0);

    MOCA.shutdown();
    init();
    instance = MOCA.getInstance();
    assertEquals(id, instance.getId());
    assertEquals(birthDay, instance.getBirthDay());
    assertEquals(2.0, instance.getTagValue("visits"), 0);
    assertEquals("gold", instance.getProperty("plan"));
    assertEquals("alice", instance.getUser().getId());
    assertEquals(Arrays.asList("vip-customers"), instance.getSegments());
  }

  @Test
  public void saveFailsWhenCloudRefusesOrIsUnreachable() {
    meta.putString("moca.APP_SECRET", "wrong");
    init();
    // A wrong secret ends in HTTPClientError and nothing is stored at the cloud. With the server
    // stopped, the error is HTTPError instead.
    assertEquals(MOCAException.ErrorCode.HTTPClientError, ((MOCAException) outcome(MOCA.getInstance()::save)).getErrorCode());
    assertNull(cloud.getInstances().get(MOCA.getInstance().getId()));
    cloud.stop();
    assertEquals(MOCAException.ErrorCode.HTTPError, ((MOCAException) outcome(MOCA.getInstance()::save)).getErrorCode());
  }
}
