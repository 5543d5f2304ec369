package com.branerix.erpenterprise.ir.connector.caching;

/**
 * Holds all properties of a data file, the hidden ones included.
 */
public class PropertyCache {
	private final PropertyMap propertyMap = new PropertyMap();

	/**
	 * @return the properties read so far
	 */
	public PropertyMap getProperties() {
		return propertyMap;
	}

	/**
	 * Stores a property; a property of the same name is replaced.
	 *
	 * @param name the name of the property
	 * @param value the value of the property
	 */
	public void addProperty(String name, String value) {
		propertyMap.properties.put(name, value);
	}
}
