package com.meltevel.adroitauto.model.branchusers;

/**
 * A business type node (with its service types) of the branch users answer. Nothing reads its members.
 */
public class Bussiness_type {
}
