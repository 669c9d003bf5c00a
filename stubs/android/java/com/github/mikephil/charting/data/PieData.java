package com.github.mikephil.charting.data;

/**
 * Replaces MPAndroidChart's PieData (not served by the registry): the one data set a PieChart
 * draws.
 */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
