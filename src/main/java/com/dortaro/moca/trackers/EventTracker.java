/*
 * Builds analytics events from device, location, push, proximity, campaign and custom data, and
 * queues them in the StorageManager through track. track refuses every event while the tracker is
 * stopped. Most track methods read a set of device dimensions from the Instance, add properties
 * specific to the event, create a named Event and return whether it was queued. An exception
 * inside those methods yields false instead of propagating. start sets the running flag before it
 * asks SyncService to upload, and each call to the static getInstance creates a separate tracker
 * with its own flag.
 */
package com.dortaro.moca.trackers;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAAction;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.MOCABeacon;
import com.dortaro.moca.MOCAPlace;
import com.dortaro.moca.MOCAProximity;
import com.dortaro.moca.MOCAZone;
import com.dortaro.moca.core.ApplicationState;
import com.dortaro.moca.core.Dimension;
import com.dortaro.moca.core.Event;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.User;
import com.dortaro.moca.proximity.Action;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.Experience;
import com.dortaro.moca.proximity.Situation;
import com.dortaro.moca.proximity.trigger.TriggerSource;
import com.dortaro.moca.services.SyncService;
import com.dortaro.moca.utils.GeoHashUtils;
import com.dortaro.moca.utils.MLog;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    /**
     * Geohash precision in characters for geo, tag, push and campaign events; proximity events
     * call encode without a length, so they use the GeoHashUtils default.
     */
    private static final int GeoHashLength = 9;
    /**
     * Set to true only by start and to false only by stop; track reads it to decide whether to
     * queue anything.
     */
    private boolean _isRunning;
    private final MOCA.LibContext _ctx;

    private EventTracker(MOCA.LibContext ctx)
    {
        _isRunning = false;
        _ctx = ctx;
    }

    public void start()
    {
        try
        {
            // Set before starting the service, so a failure while starting SyncService still
            // leaves tracking enabled.
            _isRunning = true;
            Application app = _ctx.getApplication();

            Intent intent = new Intent(app, SyncService.class);
            intent.setAction(MOCACoreReceiver.ACTION_UPLOAD);
            app.startService(intent);

        } catch (Exception e)
        {
            MLog.w("Can't start EventTracker schedulers");
        }
    }

    public void stop() {
        _isRunning = false;
    }

    private Instance getInstance() {
        return _ctx.getInstance();
    }

    private StorageManager getStorage() {
        return _ctx.getStorageManager();
    }

    public boolean isRunning() {
        return _isRunning;
    }

    /**
     * Returns a new tracker on every call rather than a shared one, so callers must keep the
     * returned object to see a consistent running state.
     */
    public static EventTracker getInstance(final MOCA.LibContext ctx) {
        return new EventTracker(ctx);
    }


    /**
     * Sends the same fifteen instance dimensions as trackEndSession; the two differ only in the
     * event name, "_start_session" versus "_session".
     */
    public boolean trackStartFirstSession()
    {
        boolean tracked = false;

        try
        {
            Dimension[] keys =
            {
                Dimension.SESSION_LENGTH,
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.DEVICE_MODEL,
                Dimension.CARRIER,
                Dimension.OS,
                Dimension.OS_VERSION,
                Dimension.LOCATION_STATUS,
                Dimension.PUSH_STATUS,
                Dimension.IS_NEW_INSTANCE,
                Dimension.MOCA_VERSION,
                Dimension.CAMPAIGN,
                Dimension.SOURCE,
                Dimension.DEVICE_NAME
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);
            tracked = track(Event.create("_start_session", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }

    public boolean trackEndSession()
    {
        boolean tracked = false;

        try
        {
            Dimension[] keys =
            {
                Dimension.SESSION_LENGTH,
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.DEVICE_MODEL,
                Dimension.CARRIER,
                Dimension.OS,
                Dimension.OS_VERSION,
                Dimension.LOCATION_STATUS,
                Dimension.PUSH_STATUS,
                Dimension.IS_NEW_INSTANCE,
                Dimension.MOCA_VERSION,
                Dimension.CAMPAIGN,
                Dimension.SOURCE,
                Dimension.DEVICE_NAME
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);
            tracked = track(Event.create("_session", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }

    public boolean trackUserLogin(final User user) {
        return false;
    }



    public boolean trackUserLogout(final User user, long durationMs) {
        return false;
    }


    /**
     * The location must be non-null; a null location throws inside the try block, and the method
     * returns false.
     */
    public boolean trackGeoLocation(final Location location)
    {
        boolean tracked = false;

        try
        {
            Dimension[] keys =
            {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);

            properties.put(Dimension.GEO_T, location.getTime());

            double lati = location.getLatitude();
            double longi = location.getLongitude();

            properties.put(Dimension.GEO_LATITUDE, lati);
            properties.put(Dimension.GEO_LONGITUDE, longi);
            properties.put(Dimension.GEO_ALTITUDE, location.getAltitude());
            // Accuracy and speed are floats, widened here so the stored values are doubles like
            // the other coordinates.
            properties.put(Dimension.GEO_ACCURACY, (double)location.getAccuracy());
            properties.put(Dimension.GEO_SPEED, (double)location.getSpeed());

            properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi, GeoHashLength));

            tracked = track(Event.create("_geo", properties));

       } catch (Exception e) { /* do nothing */ }

       return tracked;
    }



    /**
     * The last known location is optional here and adds only the time and geohash, not raw
     * coordinates. A non-null action adds its action id as the experience and its campaign id.
     */
    public boolean trackTag(String tagName,
                            MOCAAction action,
                            double tagValue,
                            double tagDelta)
    {
        boolean tracked = false;

        try
        {
            Dimension[] keys =
            {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE,
                Dimension.DEVICE_MODEL,
                Dimension.OS,
                Dimension.OS_VERSION
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);

            Location location = getInstance().getLastLocation();

            if ( location != null )
            {
                properties.put(Dimension.GEO_T, location.getTime());

                double lati = location.getLatitude();
                double longi = location.getLongitude();

                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi, GeoHashLength));
            }

            properties.put(Dimension.TAG_NAME, tagName);
            properties.put(Dimension.TAG_VALUE, tagValue);
            properties.put(Dimension.TAG_DELTA, tagDelta);

            if ( action  != null )
            {
                properties.put(Dimension.EXPERIENCE, action.getActionId());
                properties.put(Dimension.CAMPAIGN, action.getCampaignId());
            }

            tracked = track(Event.create("_tag", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }


    /**
     * The application state is stored as its ordinal, so reordering the ApplicationState constants
     * changes the recorded values. A null appState throws and gives false.
     */
    public boolean trackPush(boolean isRemote, String actionId, boolean fOpened, ApplicationState appState)
    {
        boolean tracked = false;

        try
        {
            Location lastLocation = getInstance().getLastLocation();
            Dimension[] keys =
            {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);

            properties.put(Dimension.APP_STATE, appState.ordinal());

            if ( lastLocation != null )
            {
                properties.put(Dimension.GEO_T, lastLocation.getTime());
                double lati = lastLocation.getLatitude();
                double longi = lastLocation.getLongitude();

                properties.put(Dimension.GEO_LATITUDE, lati);
                properties.put(Dimension.GEO_LONGITUDE, longi);
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi, GeoHashLength));
            }

            // Origin is recorded as "remote" or "local", and opened as 1 or 0 rather than as a
            // boolean.
            properties.put(Dimension.PUSH_ORIGIN, isRemote?"remote":"local");
            properties.put(Dimension.PUSH_OPENED, fOpened?1:0);

            if ( actionId != null )
            {
                properties.put(Dimension.EXPERIENCE, actionId);
            }

            tracked = track(Event.create("_push", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }

    /**
     * Delegates to trackAction with a null url, which reaches trackCampaignAction with no item.
     */
    public boolean trackActionWithVerb(final Action action, final String verb) {
        return trackAction(action, verb, null);
    }

    /**
     * The action must be non-null, because getExperience is called outside any try block. A null
     * experience gives false without recording anything, and the url is recorded as the item.
     */
    public boolean trackActionWithVerb(final Action action,
                                       final String verb,
                                       final String url) {
        Experience e = action.getExperience();
        return e != null && trackCampaignAction(e, verb, url, null, false);
    }

    public boolean trackActionWithTag(final Action action,
                                      final String verb,
                                      final String tag,
                                      final String value) {
        Experience e = action.getExperience();
        return e != null && trackCampaignAction(e, verb, tag, value, false);
    }


    /**
     * Proximity events carry no device dimensions, only the verb, beacon, zone, place, optional
     * location, proximity and dwell time.
     */
    public boolean trackProximity(String verb,
                                  final MOCABeacon mb,
                                  final MOCAProximity proximity,
                                  final Double accuracy,
                                  final Double dwellTimeSec)
    {
        boolean tracked = false;

        try
        {
            assert(verb != null);
            assert(mb != null);

            // The parameter's type is already MOCABeacon, so this test fails only for null. The
            // cast below then requires a Beacon, and any other implementation throws inside the
            // try block, giving false.
            if ( !(mb instanceof MOCABeacon) )
            {
                return false;
            }

            Beacon beacon = (Beacon)mb;
            String zoneId = beacon.getZoneId();
            String placeId = beacon.getPlaceId();
            Location lastLocation = getInstance().getLastLocation();
            Map<Dimension, Object> properties = new HashMap<>();

            properties.put(Dimension.VERB, verb);
            properties.put(Dimension.BEACON, beacon.getId());
            // A missing zone or place is recorded as an empty string, whereas trackCampaignAction
            // stores null for missing ids.
            properties.put(Dimension.ZONE, zoneId == null?"":zoneId);
            properties.put(Dimension.PLACE, placeId == null?"":placeId);

            if ( lastLocation != null )
            {
                properties.put(Dimension.GEO_T, lastLocation.getTime());

                double lati = lastLocation.getLatitude();
                double longi = lastLocation.getLongitude();
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi));
            }

            // An Unknown or null proximity is left out; otherwise its ordinal is stored.
            if ( proximity != null && proximity != MOCAProximity.Unknown )
            {
                properties.put(Dimension.PROXIMITY, proximity.ordinal());
            }

            if ( dwellTimeSec != null )
            {
                // Dwell time is cut to whole seconds by longValue; for example, 12.9 seconds is
                // recorded as 12.
                properties.put(Dimension.VISIT_DWELL_TIME, dwellTimeSec.longValue());
            }

            tracked = track(Event.create("_proximity", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }


    public boolean trackProximity(String verb,
                                  final MOCABeacon beacon,
                                  final MOCAProximity proximity)
    {
        return trackProximity(verb, beacon, proximity, null, null);
    }

    public boolean trackProximity(String verb,
                                  final MOCABeacon beacon)
    {
        return trackProximity(verb, beacon, null, null, null);
    }

    /**
     * Always uses the verb "sighting", with the dwell time boxed into the Double parameter.
     */
    public boolean trackEndProximitySighting( final MOCABeacon beacon, final double dwellTimeSec )
    {
        return trackProximity("sighting", beacon, null, null, dwellTimeSec);
    }



    /**
     * Records only the verb, the place id and an optional location, with no device dimensions.
     */
    public boolean trackProximity(String verb, final MOCAPlace place)
    {
        boolean tracked = false;

        try
        {
            assert(verb != null);
            assert(place != null);

            Location lastLocation = getInstance().getLastLocation();
            Map<Dimension, Object> properties = new HashMap<>();
            properties.put(Dimension.VERB, verb);
            properties.put(Dimension.PLACE, place.getId());

            if ( lastLocation != null )
            {
                properties.put(Dimension.GEO_T, lastLocation.getTime());
                double lati = lastLocation.getLatitude();
                double longi = lastLocation.getLongitude();
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi));
            }

            tracked = track(Event.create("_proximity", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }



    public boolean trackProximity(String verb, final MOCAZone zone)
    {
        boolean tracked = false;

        try
        {
            assert(verb != null);
            assert(zone != null);

            Location lastLocation = getInstance().getLastLocation();
            Map<Dimension, Object> properties = new HashMap<>();
            properties.put(Dimension.VERB, verb);
            properties.put(Dimension.ZONE, zone.getId());
            // The zone's place must be non-null, otherwise this throws and the method returns
            // false.
            properties.put(Dimension.PLACE, zone.getPlace().getId());

            if ( lastLocation != null )
            {
                properties.put(Dimension.GEO_T, lastLocation.getTime());
                double lati = lastLocation.getLatitude();
                double longi = lastLocation.getLongitude();
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi));
            }

            tracked = track(Event.create("_proximity", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }


    public boolean trackActive() {
        return true;
    }


    /**
     * Returns false without touching storage while stopped; otherwise it returns the result of
     * addEventAsync.
     */
    public boolean track(Event e)
    {
        return ( !_isRunning ? false : getStorage().addEventAsync(e) );
    }


    /**
     * Custom events take no device dimensions or location; each overload sets only the fields it
     * receives, using Event's chained setters.
     */
    public boolean trackCustom(String verb) {
        Event e = Event.create("_custom");
        e.setVerb(verb);
        return track(e);
    }


    public boolean trackCustom(String verb, String category, String item, long value) {
        Event e = Event.create("_custom");
        e.setVerb(verb)
                .setCategory(category)
                .setItem(item)
                .setValue(value);

        return track(e);
    }

    public boolean trackCustom(String verb, String category, String item) {
        Event e = Event.create("_custom");
        e.setVerb(verb)
                .setCategory(category)
                .setItem(item);

        return track(e);
    }

    public boolean trackCustom(String verb, String item, long value) {
        Event e = Event.create("_custom");
        e.setVerb(verb)
                .setItem(item)
                .setValue(value);

        return track(e);
    }

    public boolean trackCustom(String verb, String item) {
        Event e = Event.create("_custom");
        e.setVerb(verb)
                .setItem(item);

        return track(e);
    }

    public boolean trackCustom(String verb, long value) {
        Event e = Event.create("_custom");
        e.setVerb(verb)
                .setValue(value);

        return track(e);
    }

    public boolean trackCustom(String verb, Map<String, Object> properties)
    {
        Event e = Event.create("_custom");
        e.setVerb(verb).setCustomProperties(properties);
        return track(e);
    }


    /**
     * Collects beacon, zone and place ids from the experience's trigger source when it has them.
     * The trigger itself must be non-null, or the method returns false. The displayed flag is
     * stored as 1 only when it is true and is left out otherwise.
     */
    public boolean trackCampaignAction(Experience exp,
                                        String verb,
                                        String item,
                                        String value,
                                        boolean displayed)
    {
        boolean tracked = false;

        try
        {
            assert(exp != null);

            Location lastLocation = getInstance().getLastLocation();

            Dimension[] keys =
            {
                Dimension.COUNTRY,
                Dimension.LANG,
                Dimension.DEVICE_TYPE
            };

            Map<Dimension, Object> properties = getInstance().getPropertiesForKeys(keys);

            String beaconId = null;
            String zoneId = null;
            String placeId = null;

            TriggerSource source = exp.getTrigger().getSource();
            if ( source != null )
            {
                if ( source.hasBeacon() )
                {
                    beaconId = source.getBeacon().getId();
                }

                if ( source.hasZone() )
                {
                    zoneId = source.getZone().getId();
                }

                if ( source.hasPlace() )
                {
                    placeId = source.getPlace().getId();
                }
            }


            if ( verb != null )
            {
                properties.put(Dimension.VERB, verb);
            }

            if ( item != null )
            {
                properties.put(Dimension.ITEM, item);
            }

            if ( value != null )
            {
                properties.put(Dimension.VALUE, value);
            }

            if ( displayed )
            {
                properties.put(Dimension.DISPLAYED, 1);
            }

            properties.put(Dimension.CAMPAIGN, exp.getCampaignId());
            properties.put(Dimension.EXPERIENCE, exp.getId());

            // These three keys are always put, with null values when the trigger source is missing
            // or lacks that kind of id.
            properties.put(Dimension.BEACON, beaconId);
            properties.put(Dimension.ZONE, zoneId);
            properties.put(Dimension.PLACE, placeId);


            if ( lastLocation != null )
            {
                properties.put(Dimension.GEO_T, lastLocation.getTime());

                double lati = lastLocation.getLatitude();
                double longi = lastLocation.getLongitude();

                properties.put(Dimension.GEO_LATITUDE, lati);
                properties.put(Dimension.GEO_LONGITUDE, longi);
                properties.put(Dimension.GEO_HASH, GeoHashUtils.encode(lati, longi, GeoHashLength));
            }

            tracked = track(Event.create("_action", properties));

        } catch (Exception e) { /* do nothing */ }

        return tracked;
    }


    /**
     * trackAction and trackTagAction follow the same path as the trackActionWithVerb and
     * trackActionWithTag overloads: the url or tag becomes the item, and a null experience gives
     * false.
     */
    public boolean trackAction(Action action, String verb)
    {
        Experience exp = action.getExperience();
        return ( exp != null ? trackCampaignAction(exp, verb, null, null, false) : false);
    }

    public boolean trackAction(final Action action,
                               final String verb,
                               final String url)
    {
        Experience exp = action.getExperience();
        return ( exp != null ? trackCampaignAction(exp, verb, url, null, false) : false );
    }


    public boolean trackTagAction(Action action,
                                  final String verb,
                                  final String tag,
                                  final String value)
    {
        Experience e = action.getExperience();
        return ( e != null ? trackCampaignAction(e, verb, tag, value, false) : false );
    }


    /**
     * The only caller that passes displayed as true, so only these action events carry the
     * DISPLAYED dimension.
     */
    public boolean trackActionDisplayed(Action action,
                                        final String verb,
                                        final String url,
                                        final Situation situation)
    {
        boolean result = false;

        Experience e = action.getExperience();
        if ( e != null )
        {
            result = trackCampaignAction(e, verb, url, null, true);
        }

        return result;
    }


}
