package com.meltevel.adroitauto.model.branchusers;

/**
 * A branch-manager node of a BO in the branch users answer. Nothing reads its members.
 */
public class BM {
}
