/*
 * Wraps the extras Bundle of a received push and reads each field from it by a fixed key. The
 * constructor keeps the given Bundle without copying it, so every getter reads that Bundle's
 * content at the time of the call. The action field is decoded in stages: getActionJson parses the
 * string, getAction passes the JSON to ActionFactory, and isCustomAction checks the resulting
 * caption. Expiry compares a seconds timestamp with the wall clock. Parcel support writes only the
 * Bundle and rebuilds the message through the same constructor.
 */
package com.dortaro.moca.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortaro.moca.proximity.Action;
import com.dortaro.moca.proximity.action.ActionFactory;
import com.dortaro.moca.utils.MLog;
import com.dortaro.moca.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable
{

    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_CATEGORY = "category";
    public final static String FIELD_ALERT = "alert";

    public static final String FIELD_TITLE = "title";
    public final static String FIELD_MESSAGE = "message";
    public final static String FIELD_COMMAND = "com.moca.push.cmd";
    public final static String FIELD_SEGMENT = "com.moca.push.segment";
    public final static String FIELD_PUSH_ID = "push_id";
    public final static String FIELD_ACTION = "com.moca.push.action";
    public final static String FIELD_EXPIRATION = "expiration";


    /**
     * The push payload that every getter reads; it is also the only state written to a Parcel.
     */
    private final Bundle data;

    public PushMessage(final Bundle data) {
        this.data = data;
    }

    /**
     * Returns true only when the expiration field holds a whole number of epoch seconds earlier
     * than now. A missing, empty or non-numeric value leaves the message unexpired. For example,
     * "60" becomes 60000 ms, which is long past, so the message is expired.
     */
    public boolean isExpired()
    {
        String expirationStr = data.getString(FIELD_EXPIRATION);

        if ( !Strings.isEmpty(expirationStr) )
        {
            MLog.v("Notification expiration time is \"" + expirationStr + "\"");

            try
            {
                // Multiplying by 1000 converts seconds to milliseconds so the value can be
                // compared with currentTimeMillis.
                long expiration = Long.parseLong(expirationStr)*1000;
                if ( expiration < System.currentTimeMillis() )
                {
                    return true;
                }
            }
            catch (NumberFormatException e)
            {
                // Ignore. Don't expire if we get malformed expiration value
                MLog.v("Ignoring malformed expiration time: " + e.getMessage());
            }
        }
        return false;
    }


    public String getCanonicalPushId()
    {
        return data.getString(FIELD_PUSH_ID);
    }

    /**
     * Prefers the alert field and falls back to message only when alert is null, meaning absent or
     * not a String. An empty alert string is returned as it is, with no fallback.
     */
    public String getAlert()
    {
        String alert = data.getString(FIELD_ALERT);
        if ( alert == null )
        {
            alert = data.getString(FIELD_MESSAGE);
        }
        return alert;
    }


    public String getTitle() {
        return data.getString(FIELD_TITLE);
    }

    public String getCommand() {
        return data.getString(FIELD_COMMAND);
    }

    public String getSegment() {
        return data.getString(FIELD_SEGMENT);
    }

    public boolean hasSegment() {
        return data.getString(FIELD_SEGMENT) != null;
    }

    public boolean isCommand() {
        return data.getString(FIELD_COMMAND) != null;
    }

    /**
     * True when either alert or message is present, because this reuses the fallback in getAlert.
     */
    public boolean hasUserMessage() {
        return getAlert() != null;
    }

    /**
     * Parses the action again on every call, then compares its caption with "custom action"
     * ignoring case. When the action field is missing or cannot be parsed, the result is false.
     */
    public boolean isCustomAction()
    {
        Action action = getAction();
        return ( action != null
                 && action.getCaption().equalsIgnoreCase("custom action") );
    }

    public String getCategory()
    {
        return data.getString(FIELD_CATEGORY);
    }

    public String getSubject()
    {
        return data.getString(FIELD_SUBJECT);
    }

    /**
     * Returns null both when the action field is absent and when it is not valid JSON; only the
     * second case is logged as an error.
     */
    public JSONObject getActionJson()
    {
        JSONObject obj = null;

        try
        {
            String actionStr = data.getString(FIELD_ACTION);

            if ( actionStr != null )
            {
                obj = new JSONObject(actionStr);
            }

        } catch (JSONException e) {
            MLog.e("Invalid MOCA action json received in push", e);
        }

        return obj;
    }

    /**
     * Any exception from ActionFactory is logged and turned into null, so callers only ever
     * receive an Action or null.
     */
    public Action getAction()
    {
        Action action = null;
        JSONObject actionJson = getActionJson();

        if ( actionJson != null )
        {
            try
            {
                action = ActionFactory.actionFromJson(actionJson);
            }
            catch (Exception e)
            {
                MLog.e("Parse action from push failed", e);
            }
        }

        return action;
    }



    @Override
    public String toString() {
        return data.toString();
    }

    /** Parcel support methods and objects */


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes exactly one Bundle; createFromParcel reads exactly one back, so the two must stay
        // in step.
        dest.writeBundle(data);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(final Parcel in) {
            return new PushMessage(in.readBundle());
        }

        @Override
        public PushMessage[] newArray(final int size) {
            return new PushMessage[size];
        }
    };

}
