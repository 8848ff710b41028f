/*
 * Stand-in for ksoap2's SoapObject (org.ksoap2.serialization), which no registry here serves. An
 * element of a parsed reply with its child elements (properties) in document order, matched by
 * local name.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex or empty element. Its string form is "name{child=value; ...}", so an empty element
 * reads "anyType{}".
 */
public class SoapObject {

	private final String name;

	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	SoapObject(String name) {
		this.name = name;
	}

	void addProperty(String propertyName, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = propertyName;
		info.value = value;
		properties.add(info);
	}

	/** The index of the first child with this name, or -1. */
	private int propertyIndex(String propertyName) {
		for (int i = 0; i < properties.size(); i++) {
			if (propertyName.equals(properties.get(i).name)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasProperty(String propertyName) {
		return propertyIndex(propertyName) != -1;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first child with this name; a missing one is an error. */
	public Object getProperty(String propertyName) {
		int index = propertyIndex(propertyName);
		if (index == -1) {
			throw new RuntimeException("illegal property: " + propertyName);
		}
		return getProperty(index);
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPropertyAsString(String propertyName) {
		return getProperty(propertyName).toString();
	}

	/** The first child with this name, or a NullSoapObject when there is none. */
	public Object getPropertySafely(String propertyName) {
		int index = propertyIndex(propertyName);
		return index == -1 ? new NullSoapObject() : getProperty(index);
	}

	/** The first child with this name as a string, or "" when there is none. */
	public String getPropertySafelyAsString(String propertyName) {
		return getPropertySafelyAsString(propertyName, null);
	}

	/** The first child with this name as a string, else the default's string, else "". */
	public String getPropertySafelyAsString(String propertyName, Object defaultThing) {
		int index = propertyIndex(propertyName);
		if (index != -1) {
			return getPropertyAsString(index);
		}
		return defaultThing != null ? defaultThing.toString() : "";
	}

	/** The text of the first child with this name, or "" when it is missing or not text. */
	public String getPrimitivePropertySafelyAsString(String propertyName) {
		int index = propertyIndex(propertyName);
		if (index == -1 || getProperty(index) instanceof SoapObject) {
			return "";
		}
		return getPropertyAsString(index);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/** Copies the name and value of the child at this index into the given info. */
	public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
		PropertyInfo info = properties.get(index);
		propertyInfo.name = info.name;
		propertyInfo.value = info.value;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			buf.append(info.name).append('=').append(info.value).append("; ");
		}
		return buf.append('}').toString();
	}
}
