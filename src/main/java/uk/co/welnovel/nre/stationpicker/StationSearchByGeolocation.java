/*
 * Lists stations near a set location, nearest first. search needs setLocation first, and returns
 * null without a location or without a database cursor. Each nearest-station row becomes a Station
 * whose distance in miles is computed on the device, and rows beyond
 * DISPLAY_STATION_RADIUS_IN_MILES are dropped. Unless nreOnly is set, the closest kept row with a
 * group id selects a group station, which is appended with a tiny distance. The list is sorted
 * with Station.StationDistanceComparator and wrapped in a list-backed result after the cursor is
 * closed.
 */
package uk.co.welnovel.nre.stationpicker;

import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;

public class StationSearchByGeolocation extends StationSearch {

	/**
	 * Column positions read from the getStationsNearest cursor; they must match that query's
	 * column order.
	 */
	public static final int COLUMN_ID=0;
	public static final int COLUMN_STATION_NAME =1;
	public static final int COLUMN_STATION_CRS_CODE = 2;
	public static final int COLUMN_POSTCODE = 3;
	public static final int COLUMN_LONGITUDE = 4;
	public static final int COLUMN_LATITUDE = 5;
	public static final int COLUMN_IS_LU = 6;
	public static final int COLUMN_IS_DLR = 7;
	public static final int COLUMN_IS_GROUP = 8;
	public static final int COLUMN_GROUP_ID = 9;

	public static final double STATION_GROUP_DISTANCE = 0.0001;
	public static final int DISPLAY_STATION_RADIUS_IN_MILES = 10;//distance in miles around the device which is displayed by the list
	public static final double CONVERT_TIME_TO_SECONDS = 1000.0;

	private Location location = null;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public StationSearchResultArrayList search() {
		if (location == null) {
			Logger.v(StationSearchByGeolocation.class.getName(),"location is null");
			return null;
		}
		NREDatabase database = NREApp.getDatabase();
		// The radius argument is integer division, 10/10 = 1, while rows are later filtered at 10
		// miles here.
		Cursor c = database.getStationsNearest(location.getLongitude(),
				location.getLatitude(), DISPLAY_STATION_RADIUS_IN_MILES/10,
				nreOnly, filterStation);
		if (c == null) {
			return null;
		}
		else {
			//find the nearest station group
			ArrayList<Station> r = new ArrayList<Station>();

			Map<String, ArrayList<Station>> stationMap = new HashMap<String, ArrayList<Station>>();
			ArrayList<Station> stationsTmp = new ArrayList<Station>();

			long startTime = System.currentTimeMillis();

			// On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
			// result, not null, is returned.
			c.moveToFirst();
			long group = 0;
			double group_distance = 0;
			while (!c.isAfterLast()) {

				Station s = new Station(c.getInt(COLUMN_ID),
						c.getString(COLUMN_STATION_NAME),
						c.getString(COLUMN_STATION_CRS_CODE),
						c.getString(COLUMN_POSTCODE), c.getDouble(COLUMN_LONGITUDE),
						c.getDouble(COLUMN_LATITUDE), c.getInt(COLUMN_IS_LU)>0,
						c.getInt(COLUMN_IS_DLR)>0,c.getInt(COLUMN_IS_GROUP)>0
						);
				
				// the distance in miles between the start point
				float[] results = new float[2];
				Location.distanceBetween(location.getLatitude(),
						location.getLongitude(), s.getLatitude(),
						s.getLongitude(), results);
				double meters = results[0];
				// Metres to miles: 1000 m × 0.00062137119 ≈ 0.621 miles.
				double miles = meters*0.00062137119;
				s.setDistance(miles);

				// Keeps stations at 10 miles or less; the group search below only sees these.
				if (!(s.getDistance()>DISPLAY_STATION_RADIUS_IN_MILES)) {
					//find the closest group
					if (!nreOnly) {
						long sgroup = c.getLong(COLUMN_GROUP_ID);
						// A group_distance of 0 means no group is chosen yet; a later grouped
						// station wins only when strictly closer.
						if (sgroup>0 && (group_distance==0 || group_distance>s.getDistance())) {
							group_distance = s.getDistance();
							group = sgroup;
						}
					}
					//Add the station to the list
					r.add(s);
				}

				c.moveToNext();
			}
			//we have one group and possibly more stations. Add the group with a minimal distance so it sorts first
			if (group>0){
				// If the group id does not load, no group entry is added.
				Station group_station = database.loadStation((int) (group));
				if (group_station!=null) {
					group_station.setDistance(StationSearchByGeolocation.STATION_GROUP_DISTANCE);
					r.add(group_station);
				}
			}
			
			c.close();

			// Elapsed milliseconds divided by 1000.0; for example, 250 ms logs 0.25.
			Logger.v(StationSearchByGeolocation.class.toString(),"Geo SQL query time: "+Double.toString((System.currentTimeMillis()-startTime)/CONVERT_TIME_TO_SECONDS));

			Collections.sort(r,new Station.StationDistanceComparator());

			StationSearchResultArrayList result = new StationSearchResultArrayList();
			result.setResult(r);
			return result;
		}
	}

	private boolean nreOnly = false;

	public boolean isNreOnly() {
		return nreOnly;
	}

	public void setNreOnly(boolean nreOnly) {
		this.nreOnly = nreOnly;
	}

	private Station filterStation;

	public Station getFilterStation() {
		return filterStation;
	}

	public void setFilterStation(Station filterStation) {
		this.filterStation = filterStation;
	}
}
