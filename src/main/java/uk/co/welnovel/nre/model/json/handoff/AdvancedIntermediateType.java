package uk.co.welnovel.nre.model.json.handoff;

/**
 * This class holds an advanced intermediate station type
 *
 */
public class AdvancedIntermediateType {

	/**
	 * Null until set, since no default mode is assigned.
	 */
	private AdvancedSearchViaMode intermediateMode;

	public AdvancedSearchViaMode getIntermediateMode() {
		return intermediateMode;
	}

	public void setIntermediateMode(AdvancedSearchViaMode intermediateMode) {
		this.intermediateMode = intermediateMode;
	}
}
