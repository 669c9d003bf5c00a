/*
 * Passes a FreelancerData list to onSuccess, or error text to onFailure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.FreelancerData;

import java.util.List;

public interface GetFreeLancerData {
    void onFailure(String msg);

    void onSuccess(List<FreelancerData> freelancerData);
}
