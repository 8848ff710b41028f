package uk.co.welnovel.nre.data;

import java.io.Serializable;

/**
 * A disruption message (NRCC message) for a board or a station.
 */
public class Disruption implements Serializable {

	private static final long serialVersionUID = 7013945367380726641L;

	/**
	 * Severities in rising order: a higher ordinal is more severe. The server sends the constant
	 * name.
	 */
	public enum DisruptionSeverity {
		Minor, Normal, Major, Severe
	}

	private String xhtmlMessage;
	private String category;
	private String description;
	private boolean suppressed;
	private DisruptionSeverity severity;

	public String getXhtmlMessage() {
		return xhtmlMessage;
	}

	public void setXhtmlMessage(String xhtmlMessage) {
		this.xhtmlMessage = xhtmlMessage;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public void setSeverity(DisruptionSeverity severity) {
		this.severity = severity;
	}
}
