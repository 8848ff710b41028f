package uk.co.welnovel.nre.model.json.handoff;

/**
 * A JsonRailcardType object identifies a railcard type by its code
 */
public class JsonRailcardType {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
