package uk.co.welnovel.nre.model.json.handoff;

/**
 * An Operator serves the purpose of defining the operator and the mode, which
 * defines whether the operator is to be included into the defined board or not
 * 
 */
public class Operator {

	private String code;
	/**
	 * Decides whether this operator is shown on the board. It stays null until set.
	 */
	private OperatorMode mode;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public OperatorMode getMode() {
		return mode;
	}

	public void setMode(OperatorMode value) {
		this.mode = value;
	}
}
