/*
 * Stand-in for ksoap2's NullSoapObject (org.ksoap2.serialization), which no registry here serves.
 * What SoapObject.getPropertySafely returns for a missing element.
 */
package org.ksoap2.serialization;

/**
 * A missing element: not a SoapObject, and its string form is null.
 */
public class NullSoapObject {

	@Override
	public String toString() {
		return null;
	}
}
