/*
 * An empty final class in the services package, with no members or behavior.
 */
package com.meltevel.adroitauto.services;

public final class AssignedCaseBGService$$ExternalSyntheticApiModelOutline0 {
}
