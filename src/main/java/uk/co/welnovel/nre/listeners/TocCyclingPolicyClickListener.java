/*
 * Callback for a click that passes a tocCode and an outferUuid string.
 */
package uk.co.welnovel.nre.listeners;

public interface TocCyclingPolicyClickListener {

	void onTocCyclingPolicyClicked(String tocCode, String outferUuid);
}
