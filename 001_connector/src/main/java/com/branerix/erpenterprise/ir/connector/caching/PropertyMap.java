package com.branerix.erpenterprise.ir.connector.caching;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a data file (name and value), in the order in which the data file holds them.
 */
public class PropertyMap {
	/** The properties, indexed by name. */
	public Map<String, String> properties = new LinkedHashMap<String, String>();
}
