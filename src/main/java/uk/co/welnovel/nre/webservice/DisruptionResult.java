/*
 * Disruption reply grouped by station. Each entry has its highest severity and its disruptions,
 * with a lookup by CRS code.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.Disruption;
import uk.co.welnovel.nre.data.Station;

public class DisruptionResult {

	public Date generatedTime;
	public ArrayList<StationDisruption> stations;

	public static class StationDisruption {

		public Disruption.DisruptionSeverity highestSeverity;
		public Station station;
		public ArrayList<Disruption> disruptionList;

	}

	/**
	 * Searches in order, comparing CRS codes ignoring case, and returns the first match. It
	 * returns null when stations is null or nothing matches. assumedStation must be non-null
	 * whenever the list has entries.
	 */
	public StationDisruption getByCRS(String assumedStation) {
		if (this.stations != null) {
			for (StationDisruption obj : this.stations) {
				if (assumedStation.equalsIgnoreCase(obj.station.getCRS())) {
					return obj;
				}

			}
		}
		return null;
	}
}
