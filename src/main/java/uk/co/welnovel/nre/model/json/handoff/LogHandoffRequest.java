package uk.co.welnovel.nre.model.json.handoff;

/**
 * A LogHandoffRequest object holds the status of the handoff request with
 * the given id
 * 
 *
 */
public class LogHandoffRequest {

	/**
	 * The status records whether the handoff with this id failed, succeeded or was cancelled.
	 */
	private String handOffRequestId;
	private HandOffStatus status;

	public String getHandOffRequestId() {
		return handOffRequestId;
	}

	public void setHandOffRequestId(String handOffRequestId) {
		this.handOffRequestId = handOffRequestId;
	}

	public HandOffStatus getStatus() {
		return status;
	}

	public void setStatus(HandOffStatus status) {
		this.status = status;
	}
	
}
