package uk.co.welnovel.nre.model.json.handoff;

import uk.co.welnovel.nre.webservice.HandOffResult;

/**
 * The hand-off service's JSON envelope: status ("ok" when it worked), response id and payload.
 */
public class VendorResponseJSON {
	private String status;
	private String responseId;
	private HandOffResult payload;

	public String getStatus() {
		return status;
	}

	public String getResponseId() {
		return responseId;
	}

	public HandOffResult getPayload() {
		return payload;
	}
}
