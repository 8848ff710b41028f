/*
 * Holds one zone: its id, level and entry time, which are fixed at construction, plus x and y
 * coordinates that stay 0 until setXY is called.
 */
package com.dorromex.geo.model;

public class GeoHexZone {
	private String mZoneId;
	private long mXCoordinate;
	private long mYCoordinate;
	private int mLevel;
	private long mTimeZoneEntered;

	/**
	 * Coordinates are not taken here, so callers that have them must call setXY afterwards.
	 */
	public GeoHexZone(final String zoneId, final int level,
			final long timeZoneEntered) {

		mZoneId = zoneId;
		mLevel = level;
		mTimeZoneEntered = timeZoneEntered;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public int getLevel() {
		return mLevel;
	}

	public long getTimeZoneEntered() {
		return mTimeZoneEntered;
	}

	public void setXY(long x, long y) {
		mXCoordinate = x;
		mYCoordinate = y;
	}

	public long getXCoordinate() {
		return mXCoordinate;
	}

	public long getYCoordinate() {
		return mYCoordinate;
	}

}
