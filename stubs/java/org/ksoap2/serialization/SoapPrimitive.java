/*
 * Stand-in for ksoap2's SoapPrimitive (org.ksoap2.serialization), which no registry here serves. An
 * element of a parsed reply that holds only text (whitespace included).
 */
package org.ksoap2.serialization;

/**
 * A text element; its string form is its text.
 */
public class SoapPrimitive {

	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
