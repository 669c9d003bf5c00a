package com.meltevel.adroitauto.model.branchusers;

/**
 * An aggregator-client node of an HO in the branch users answer. Nothing reads its members.
 */
public class AC {
}
