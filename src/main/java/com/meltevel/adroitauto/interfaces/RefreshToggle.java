/*
 * Single no-argument callback asking the implementer to refresh a toggle.
 */
package com.meltevel.adroitauto.interfaces;

public interface RefreshToggle {
    public abstract void refreshToggle();
}
