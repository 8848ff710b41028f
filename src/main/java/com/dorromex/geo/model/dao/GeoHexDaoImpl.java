/*
 * Keeps at most one zone per level in private SharedPreferences, as a JSON string under the key
 * prefix followed by the level number, so storing a zone replaces any earlier zone at that level.
 * storeGeoHex reads back the current entry for the level and skips the write when that entry has
 * the same non-null id. loadGeoHexZones and loadGeoHexZoneForLevel read the strings back and turn
 * them into zones through getGeoHexZoneFromJson. A zone without an id is stored with only its
 * level and entry time, and it comes back with coordinates 0.
 */
package com.dorromex.geo.model.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorromex.geo.model.GeoHexZone;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GeoHexDaoImpl implements GeoHexDao {

	private static final String TAG = GeoHexDaoImpl.class.getName();

	private static final String SHARED_PREFERENCES_NAME = "com.dorromex.geo.GEO_HEX";
	private static final String SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL = "geohex_zone_for_level_";

	private static final String JSON_KEY_ZONE_ID = "zone_id";
	private static final String JSON_KEY_ZONE_X_COORDINATE = "x_coordinate";
	private static final String JSON_KEY_ZONE_Y_COORDINATE = "y_coordinate";
	private static final String JSON_KEY_ZONE_LEVEL = "zone_level";
	private static final String JSON_KEY_TIME_ZONE_ENTERED = "time_zone_entered";

	private final SharedPreferences mSharedPreferences;

	GeoHexDaoImpl(final Context context) {
		Parameter.isNotNull(context, "Parameter context must not be null.");

		mSharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void storeGeoHex(GeoHexZone zone) {

		if (!zoneAlreadySaved(zone)) {
			JSONObject object = new JSONObject();

			try {
				String zoneId = zone.getZoneId();

				// Coordinates are written only alongside an id, and getGeoHexZoneFromJson reads
				// them back only when the id is present.
				if (zoneId != null) {
					object.put(JSON_KEY_ZONE_ID, zoneId);
					object.put(JSON_KEY_ZONE_X_COORDINATE,
							zone.getXCoordinate());
					object.put(JSON_KEY_ZONE_Y_COORDINATE,
							zone.getYCoordinate());
				}

				object.put(JSON_KEY_ZONE_LEVEL, zone.getLevel());
				object.put(JSON_KEY_TIME_ZONE_ENTERED,
						zone.getTimeZoneEntered());
			} catch (JSONException e) {
				// If a put throws, any keys added before it are still saved below.
				Log.e(TAG, "Unable to create JSON object for GeoHex Zone.");
			}

			// An empty object means the first put failed, and in that case nothing is written.
			if (object.length() != 0) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();

				// Each level has one key, so level 7 is stored under geohex_zone_for_level_7, and
				// a newer zone at the same level overwrites the older one.
				editor.putString(
						SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL
								+ zone.getLevel(), object.toString());

				// apply updates the in-memory preferences at once and writes them to disk in the
				// background.
				editor.apply();
			}
		}

	}

	@Override
	public List<GeoHexZone> loadGeoHexZones() {
		List<GeoHexZone> geoHexZones = new ArrayList<GeoHexZone>();

		// levels 0 to 15 inclusive
		for (int i = 0; i <= 15; i++) {

			// A level with a missing or unreadable entry yields null and is left out, so the list
			// holds 0 to 16 zones in ascending level order.
			GeoHexZone geoHexZone = loadGeoHexZoneForLevel(i);
			if (geoHexZone != null) {
				geoHexZones.add(geoHexZone);
			}
		}

		return geoHexZones;
	}

	@Override
	public GeoHexZone loadGeoHexZoneForLevel(int level) {

		// A missing key gives the empty-string default, which skips parsing so that null is
		// returned.
		String geoHexJsonStr = mSharedPreferences.getString(
				SHARED_PREFERENCES_KEY_GEOHEX_FOR_LEVEL + level, "");

		JSONObject json = null;
		if (!geoHexJsonStr.isEmpty()) {
			try {
				json = new JSONObject(geoHexJsonStr);
			} catch (JSONException e) {
				// Malformed JSON leaves json null, so the result is null, the same as for a
				// missing entry.
				Log.e(TAG, "Unable to load JSON for GeoHex Zone.");
			}
		}

		return getGeoHexZoneFromJson(json);
	}

	private GeoHexZone getGeoHexZoneFromJson(JSONObject json) {
		GeoHexZone geoHexZone = null;
		if (json != null) {
			try {
				String zoneId = null;

				// The id is optional, and without it the zone is built with a null id and no
				// coordinates.
				if (json.has(JSON_KEY_ZONE_ID)) {
					zoneId = json.getString(JSON_KEY_ZONE_ID);
				}

				// Level and entry time are required: if either is absent, the getter throws before
				// the zone is built, and null is returned.
				int level = json.getInt(JSON_KEY_ZONE_LEVEL);
				long timeZoneEntered = json
						.getLong(JSON_KEY_TIME_ZONE_ENTERED);

				geoHexZone = new GeoHexZone(zoneId, level, timeZoneEntered);

				// A missing coordinate throws after the zone is built, so the zone is still
				// returned with x and y left at 0.
				if (zoneId != null) {
					long x = json.getLong(JSON_KEY_ZONE_X_COORDINATE);
					long y = json.getLong(JSON_KEY_ZONE_Y_COORDINATE);

					geoHexZone.setXY(x, y);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Unable to obtain values from JSON for GeoHex Zone.");
			}
		}

		return geoHexZone;
	}

	private boolean zoneAlreadySaved(GeoHexZone zone) {
		if (zone != null) {
			GeoHexZone curZone = loadGeoHexZoneForLevel(zone.getLevel());
			if (curZone != null) {
				String zoneId = curZone.getZoneId();
				// Only a matching non-null stored id counts as already saved, so a zone with no id
				// is written again on every call.
				if ((zoneId != null) && (zoneId.equals(zone.getZoneId()))) {
					return true;
				}
			}
		}

		return false;
	}
}
