package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

/**
 * An UndergroundTravelInformation object holds the London Underground
 * messages for a leg
 */
public class UndergroundTravelInformation {

	private List<String> message;

	public void setMessage(List<String> message) {
		this.message = message;
	}
}
