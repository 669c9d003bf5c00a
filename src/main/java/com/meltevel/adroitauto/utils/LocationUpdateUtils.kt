/*
 * Computes the haversine great-circle distance in metres between two latitude/longitude points,
 * rounded to two decimals.
 */
package com.meltevel.adroitauto.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

var df = DecimalFormat("###.##", DecimalFormatSymbols(Locale.ROOT)) // 保留两位小数
fun getDistanceFromLatLonInM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    // Mean Earth radius in metres.
    var R = 6371000
    var dLat = deg2rad(lat2 - lat1)
    var dLon = deg2rad(lon2 - lon1)
    var a =
        sin(dLat / 2).pow(2) +
                cos(deg2rad(lat1)) * cos(deg2rad(lat2)) *
                sin(dLon / 2).pow(2)
    // c is the central angle in radians.
    var c = 2 * atan2(sqrt(a), sqrt(1 - a))
    var d = R * c // Distance in m
    // Formatting and reparsing drops digits beyond two decimals.
    return df.format(d).toDouble()
}

fun deg2rad(deg: Double): Double {
    return deg * (Math.PI / 180)
}
