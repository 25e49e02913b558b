/*
 * Holds a place's id and its geofence centre and radius, read once from the cloud JSON and fixed
 * after construction.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCAPlace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place with its geofence: a circle around a point.
 */
public class Place implements MOCAPlace {

  private final String _id;
  private final double _latitude;
  private final double _longitude;
  private final float _radius;

  Place(JSONObject json) throws JSONException {
    _id = json.getString("id");
    _latitude = json.getDouble("lat");
    _longitude = json.getDouble("lon");
    // The radius is read as a double and narrowed to float; a missing lat, lon or radius throws
    // JSONException.
    _radius = (float) json.getDouble("radius");
  }

  @Override public String getId() { return _id; }
  public double getLatitude() { return _latitude; }
  public double getLongitude() { return _longitude; }
  public float getRadius() { return _radius; }
}
