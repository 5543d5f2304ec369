package com.branerix.erpenterprise.ir.connector.images;

/**
 * The label text describing a sensitivity level (e.g. "C" or "P").
 */
public class SensitivityLabel {
    private final String text;

    public SensitivityLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
