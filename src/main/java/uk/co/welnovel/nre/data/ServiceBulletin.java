/*
 * Holds one service bulletin of a journey plan, with plain getters and setters. Its three kind
 * flags start out false until they are set.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;

/**
 * A service bulletin attached to a journey plan: title, text, a link and its kind flags.
 */
public class ServiceBulletin implements Serializable {

	/**
	 * Bulletins go through Java serialization, so changing this value makes copies written under
	 * the old value fail to read back.
	 */
	private static final long serialVersionUID = -2306731941726520876L;

	private String title;
	private String description;
	private String url;
	private boolean disruption;
	private boolean alert;
	private boolean cleared;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDisruption(boolean disruption) {
		this.disruption = disruption;
	}

	public void setAlert(boolean alert) {
		this.alert = alert;
	}

	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}
}
