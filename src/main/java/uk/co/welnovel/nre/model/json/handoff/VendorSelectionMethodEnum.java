/*
 * Declares four vendor selection method constants that carry no extra behaviour.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum VendorSelectionMethodEnum {
	USER_SELECTED, USER_PREFERRED, SYSTEM_SELECTED_USING_RULES, SYSTEM_SELECTED_RANDOMLY
}
