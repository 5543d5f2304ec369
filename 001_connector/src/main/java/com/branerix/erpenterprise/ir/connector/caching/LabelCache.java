package com.branerix.erpenterprise.ir.connector.caching;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all labels of a data file, in the order in which the data file holds them.
 */
public class LabelCache {
	private final List<Label> labels = new ArrayList<Label>();

	/**
	 * @param label the label to be added
	 */
	public void addLabel(Label label) {
		labels.add(label);
	}

	/**
	 * @return all labels added so far
	 */
	public Label[] getLabels() {
		return labels.toArray(new Label[labels.size()]);
	}
}
