package com.dortaro.moca;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Android application users are represented in MOCA as instances. You can
 * store additional user data using instance tags or instance properties.
 */
public interface MOCAInstance extends MOCAPropertyContainer {

    /**
     * @return the MOCA instance id.
     */
    String getId();

    /**
     * @return the collection of instance tags.
     */
    Set<MOCATag> getTags();

    /**
     * @param name tag name
     * @return true if specified tag is associated with this instance, otherwise false.
     */
    boolean containsTag(String name);

    /**
     * Adds the specified tag to this instance.
     *
     * @param name tag name
     */
    void addTag(String name);

    /**
     * Adds the specified tag to this instance.
     *
     * @param name tag name
     * @param value tag value
     */
    void addTag(String name, String value);

    /**
     * Gets the value associated with specified tag.
     *
     * @param name tag name
     * @return tag value
     */
    Double getTagValue(String name);

    /**
     * @return the number of instance sessions.
     */
    long getSessionNumber();

    /**
     * @return the list of instance targeting segments.
     */
    List<String> getSegments();

    /**
     * @return the instance date of birth.
     */
    Date getBirthDay();

    /**
     * @return the MOCA user associated with this instance.
     */
    MOCAUser getUser();

    /**
     * Log in the specified user
     *
     * @param userid MOCA user id
     * @return MOCA user instance
     */
    MOCAUser login(String userid);

    /**
     * Save this instance on MOCA backend server.
     *
     * @param callback call to handle MOCA instance saved event
     */
    void save(MOCACallback<MOCAInstance> callback);
}
