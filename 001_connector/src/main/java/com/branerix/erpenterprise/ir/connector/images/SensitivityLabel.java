package com.branerix.erpenterprise.ir.connector.images;

/**
 * A sensitivity level (e.g. "C" or "P") and the label text describing it.
 */
public class SensitivityLabel {
	private final String name;
	private final String text;

	public SensitivityLabel(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
