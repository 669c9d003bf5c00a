/*
 * Wrapper holding the HO list of the branch-user tree; its name shadows java.util.List in this
 * package.
 */
package com.meltevel.adroitauto.model.branchusers;

public class List {
    private java.util.List<HO> HO = null;

    public java.util.List<HO> getHO() {
        return HO;
    }

    public void setHO(java.util.List<HO> hO) {
        this.HO = hO;
    }
}
