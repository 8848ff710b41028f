package uk.co.welnovel.nre.model;

/**
 * Base class for JSON responses. The date is the raw Date header of the HTTP response, set after
 * parsing, and stays null when the header is missing.
 */
public class BaseResponse {

	private String date;

	public void setDate(String date) {
		this.date = date;
	}
}
