/*
 * Holder for a list of annotation strings and one availability string, with getters only.
 */
package uk.co.welnovel.nre.model;

import java.util.List;

public class AvailabilityDetails {

	private List<String> annotations;
	private String availability;

	public List<String> getAnnotations() {
		return annotations;
	}

	public String getAvailability() {
		return availability;
	}

}
