/*
 * Outcome of a handoff, recorded with its id by LogHandoffRequest: failed, successful or
 * cancelled.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum HandOffStatus {

	FAILED,
	SUCCESSFUL,
	CANCELLED
}
