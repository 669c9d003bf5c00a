/*
 * Declares an empty final class with no fields or methods.
 */
package com.meltevel.adroitauto.activities.bgv.fragments;

public final class ApiModelOutline1 {}
