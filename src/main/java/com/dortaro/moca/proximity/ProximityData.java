/*
 * Parses the cloud answer in dependency order: places, then zones pointing to places, then beacons
 * pointing to zones, then experiences whose triggers look up beacons through this object as
 * Resolver. Linked hash maps key each entity by id in JSON order; a duplicate id replaces the
 * earlier value but keeps its position.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCABeacon;
import com.dortaro.moca.proximity.helpers.Resolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The proximity data of the app, as the MOCA cloud sends it: places, zones, beacons and the
 * experiences of its campaigns.
 */
public class ProximityData implements Resolver {

  private final Map<String, Place> _places = new LinkedHashMap<>();
  private final Map<String, Zone> _zones = new LinkedHashMap<>();
  private final Map<String, Beacon> _beacons = new LinkedHashMap<>();
  private final List<Experience> _experiences = new ArrayList<>();

  public ProximityData(JSONObject json) throws JSONException {
    JSONArray places = json.optJSONArray("places");
    // A missing array is skipped and leaves that collection empty.
    for (int i = 0; places != null && i < places.length(); i++) {
      Place place = new Place(places.getJSONObject(i));
      _places.put(place.getId(), place);
    }
    JSONArray zones = json.optJSONArray("zones");
    for (int i = 0; zones != null && i < zones.length(); i++) {
      JSONObject zone = zones.getJSONObject(i);
      String id = zone.getString("id");
      // A placeId that matches no parsed place yields a zone with a null place rather than an
      // error.
      _zones.put(id, new Zone(id, _places.get(zone.optString("placeId"))));
    }
    JSONArray beacons = json.optJSONArray("beacons");
    for (int i = 0; beacons != null && i < beacons.length(); i++) {
      JSONObject beacon = beacons.getJSONObject(i);
      // Likewise, a zoneId that matches no zone gives a beacon with a null zone, so its zone and
      // place ids read as null.
      _beacons.put(beacon.getString("id"), new Beacon(beacon, _zones.get(beacon.optString("zoneId"))));
    }
    JSONArray experiences = json.optJSONArray("experiences");
    for (int i = 0; experiences != null && i < experiences.length(); i++) {
      // Passes this before construction ends; all beacons are already in the map, which is why
      // experiences are parsed last.
      _experiences.add(new Experience(experiences.getJSONObject(i), this));
    }
  }

  public Collection<Place> getPlaces() { return _places.values(); }
  public Place getPlaceById(String id) { return _places.get(id); }
  public Collection<Beacon> getBeacons() { return _beacons.values(); }
  public List<Experience> getExperiences() { return _experiences; }

  /**
   * The Beacon returned is the same object that ProximityManager updates while ranging, so
   * triggers see its live state.
   */
  @Override
  public MOCABeacon getBeaconById(String id) {
    return _beacons.get(id);
  }
}
