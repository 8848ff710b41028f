/*
 * Stand-in for ksoap2's PropertyInfo (org.ksoap2.serialization), which no registry here serves.
 * The name and value of one child element, filled by SoapObject.getPropertyInfo.
 */
package org.ksoap2.serialization;

/**
 * Name and value of a child element.
 */
public class PropertyInfo {

	/** The element's local name. */
	public String name;

	Object value;

	public String getName() {
		return name;
	}
}
