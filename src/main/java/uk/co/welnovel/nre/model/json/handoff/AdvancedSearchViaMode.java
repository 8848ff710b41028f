package uk.co.welnovel.nre.model.json.handoff;

/**
 * How an intermediate station is used in an advanced search: travel via it, avoid it, change
 * there or do not change there.
 */
public enum AdvancedSearchViaMode {
	VIA, AVOID, CHANGE, DONT_CHANGE
}
