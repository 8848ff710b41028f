/*
 * Stand-in for ksoap2's SoapFault (org.ksoap2), which no registry here serves. A SOAP 1.1 Fault
 * read from a reply body, thrown and caught by the app as an IOException.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP fault with its code and text.
 */
public class SoapFault extends IOException {

	public String faultcode;

	public String faultstring;

	/** The fault text is the message. */
	@Override
	public String getMessage() {
		return faultstring;
	}
}
