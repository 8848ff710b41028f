package uk.co.welnovel.nre.model.json.handoff;

/**
 * A JsonStation object describes a station by its name, CRS code and NLC code
 */
public class JsonStation {

	private String name;
	private String crs;
	private String nlc;

	public void setName(String name) {
		this.name = name;
	}

	public void setCrs(String crs) {
		this.crs = crs;
	}

	public void setNlc(String nlc) {
		this.nlc = nlc;
	}
}
