package uk.co.welnovel.nre.data;

import java.util.HashMap;

/**
 * A received push alert message: its "data_*" payload fields by name, and its row id once stored.
 */
public class CloudMessage extends HashMap<String, String> {

	private static final long serialVersionUID = 3518270664510729174L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
