package com.meltevel.adroitauto.utils;

/**
 * EXIF GPS helper.
 */
public class GPS {

    /**
     * EXIF rational degrees/minutes/seconds, e.g. "12/1,58/1,1234/100", as decimal degrees
     * (12 + 58/60 + 12.34/3600). The sign comes from the caller's N/S or E/W reference.
     */
    public static double convertToDegree(String dms) {
        String[] parts = dms.split(",", 3);
        return rational(parts[0]) + rational(parts[1]) / 60.0 + rational(parts[2]) / 3600.0;
    }

    private static double rational(String value) {
        String[] fraction = value.trim().split("/");
        double numerator = Double.parseDouble(fraction[0]);
        return fraction.length > 1 ? numerator / Double.parseDouble(fraction[1]) : numerator;
    }
}
