/*
 * Gives TyreData records to onSuccess, or a message to onFailure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.TyreData;

import java.util.List;

public interface GetTyres {
    void onFailure(String msg);

    void onSuccess(List<TyreData> tyres);
}
