package com.branerix.erpenterprise.ir.connector.transform.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Row maintains the values for a dataset row. It keeps an ordered hashmap
 * between the IR column name and its value.
 * 
 */
public class Row {

	/**
	 * Insertion order is the order in which values are written, so it must follow the column
	 * order.
	 */
	private final Map<String, String> columnValues = new LinkedHashMap<>();

	/**
	 * Construct the row with all the columns to be displayed included.
	 * 
	 * @param columns
	 *            the columns to be displayed.
	 */
	public Row(Collection<Column> columns) {
		// A null collection yields a row with no values.
		if (columns != null) {
			for (Column column : columns) {
				// Columns with the same IR name share one entry. It keeps the first position and
				// the last column's default.
				columnValues.put(column.getIRName(), column.getType().defaultValue());
			}
		}
	}

	/**
	 * 
	 * @return all the values for the columns included in this row.
	 */
	public Collection<String> getValues() {
		// This is a live view of the map, in insertion order.
		return columnValues.values();
	}

	/**
	 * Adds a value to a column in this row.
	 * 
	 * @param columnName
	 *            the column name
	 * @param value
	 *            the value.
	 */
	public void addValue(String columnName, String value) {
		// An existing column keeps its position and only its value changes. An unknown name is
		// appended at the end, adding an extra value to the row.
		columnValues.put(columnName, value);
	}

	/**
	 * Determines if the current row contains a value for a specified column
	 * name.
	 * 
	 * @param columnName
	 *            the name of the column to be checked.
	 * @return true if this row contains a value for the columnName, false
	 *         otherwise.
	 */
	public boolean hasValueForColumn(String columnName) {
		return columnValues.containsKey(columnName);
	}

}
