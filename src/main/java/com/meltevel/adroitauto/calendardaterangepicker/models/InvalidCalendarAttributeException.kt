/*
 * Exception for calendar attribute values rejected as invalid arguments.
 */
package com.meltevel.adroitauto.calendardaterangepicker.models

class InvalidCalendarAttributeException (
    override val message: String?
)  : IllegalArgumentException(message)
