/*
 * Delivers PrefferedUsers records on success; onFailure receives only a message string.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.PrefferedUsers;

import java.util.List;

public interface GetPrefferedUsers {
    void onFailure(String msg);

    void onSuccess(List<PrefferedUsers> prefferedUser);
}
