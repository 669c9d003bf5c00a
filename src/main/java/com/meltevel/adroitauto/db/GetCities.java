/*
 * Hands back a Cities list, or a failure message string.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.Cities;

import java.util.List;

public interface GetCities {
    void onFailure(String msg);

    void onSuccess(List<Cities> cities);
}
