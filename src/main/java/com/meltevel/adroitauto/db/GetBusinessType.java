/*
 * Passes a BusinessType list or a failure message; onSuccess may throw the checked JSONException.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.BusinessType;

import java.util.List;

import org.json.JSONException;

public interface GetBusinessType {
    void onFailure(String msg);

    void onSuccess(List<BusinessType> businessTypes) throws JSONException;
}
