/*
 * Holds the stations whose disruptions are wanted. The list is stored and returned as given, not
 * copied.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;

import uk.co.welnovel.nre.data.Station;

public class DisruptionRequest {

	private ArrayList<Station> crsList;

	public ArrayList<Station> getCrsList() {
		return crsList;
	}

	public void setCrsList(ArrayList<Station> crsList) {
		this.crsList = crsList;
	}

}
