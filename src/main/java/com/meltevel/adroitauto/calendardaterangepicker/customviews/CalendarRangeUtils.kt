package com.meltevel.adroitauto.calendardaterangepicker.customviews

import java.util.Locale

/**
 * Formats a 24-hour time as 12-hour text with two-digit hour and minute, e.g. (18, 5) -> "06:05 PM".
 */
fun printTime(hour: Int, minute: Int): String {
    val h = if (hour % 12 == 0) 12 else hour % 12
    return String.format(Locale.ENGLISH, "%02d:%02d %s", h, minute, if (hour < 12) "AM" else "PM")
}
