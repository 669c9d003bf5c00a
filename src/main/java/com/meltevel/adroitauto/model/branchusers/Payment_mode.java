package com.meltevel.adroitauto.model.branchusers;

/**
 * A payment mode node of the branch users answer. Nothing reads its members.
 */
public class Payment_mode {
}
