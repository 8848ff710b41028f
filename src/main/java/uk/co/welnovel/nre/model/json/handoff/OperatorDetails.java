package uk.co.welnovel.nre.model.json.handoff;

/**
 * An OperatorDetails object describes a train operator by its code and name
 */
public class OperatorDetails {

	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
