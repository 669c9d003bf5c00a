/*
 * Same outcome shape as DBCallBranchUsers: a BranchUsers list or a failure message.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.BranchUsers;

import java.util.List;

public interface GetBranches {
    void onFailure(String msg);

    void onSuccess(List<BranchUsers> branchUsers);
}
