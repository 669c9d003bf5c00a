package com.github.mikephil.charting.data;

/**
 * Replaces MPAndroidChart's PieEntry (not served by the registry): one slice value and label.
 */
public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
