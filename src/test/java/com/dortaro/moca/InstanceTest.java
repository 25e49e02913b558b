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

  /** Saves the instance and returns what the callback got: the instance or the error. */
  private Object save() {
    final Object[] outcome = new Object[1];
    MOCA.getInstance().save(new MOCACallback<MOCAInstance>() {
      public void success(MOCAInstance result) { outcome[0] = result; }
      public void failure(MOCAException error) { outcome[0] = error; }
    });
    idle();
    return outcome[0];
  }

  @Test
  public void instancePersistsTagsPropertiesUserAndSegments() throws Exception {
    init();
    MOCAInstance instance = MOCA.getInstance();
    String id = instance.getId();
    Date birthDay = instance.getBirthDay();
    instance.addTag("visits");
    instance.addTag("visits");
    instance.addTag("vip", "2.5");
    instance.setProperty("plan", "gold");
    assertEquals("alice", instance.login("alice").getId());
    assertEquals(2.0, instance.getTagValue("visits"), 0);
    assertTrue(instance.containsTag("vip"));
    assertFalse(instance.containsTag("other"));
    assertEquals(2, instance.getTags().size());

    assertSame(instance, save());
    assertEquals(Arrays.asList("vip-customers"), instance.getSegments());
    JSONObject uploaded = cloud.getInstances().get(id);
    assertEquals(2.5, uploaded.getJSONObject("tags").getDouble("vip"), 0);
    assertEquals("gold", uploaded.getJSONObject("properties").getString("plan"));
    MOCA.shared().getStorageManager().uploadAsync();
    JSONObject tag = cloud.getEvents().get(1);
    assertEquals("_tag", tag.getString("type"));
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
    assertEquals(MOCAException.ErrorCode.HTTPClientError, ((MOCAException) save()).getErrorCode());
    assertNull(cloud.getInstances().get(MOCA.getInstance().getId()));
    cloud.stop();
    assertEquals(MOCAException.ErrorCode.HTTPError, ((MOCAException) save()).getErrorCode());
  }
}
