package uk.co.welnovel.nre.model.json.handoff;

/**
 * An OperatorDetails object describes a train operator by its code and name
 */
public class OperatorDetails {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
