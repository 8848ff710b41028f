/*
 * IOException subtype thrown before a request when no network is active.
 */
package uk.co.welnovel.nre.webservice;

import java.io.IOException;

public class NoInternetException extends IOException {
	
	public NoInternetException(String detailMessage) {
		super(detailMessage);
	}

}
