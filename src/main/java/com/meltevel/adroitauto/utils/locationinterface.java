/*
 * Declares one callback method, callHomeFn, for implementing classes to provide.
 */
package com.meltevel.adroitauto.utils;

public interface locationinterface {
    void callHomeFn();
}
