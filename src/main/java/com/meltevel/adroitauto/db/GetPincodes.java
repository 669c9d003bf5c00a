/*
 * Callback with a Pincodes list on success, a message on failure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.Pincodes;

import java.util.List;

public interface GetPincodes {
    void onFailure(String msg);

    void onSuccess(List<Pincodes> pincodes);
}
