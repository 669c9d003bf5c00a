/*
 * Result callback for FeatureIcons records, with a string message on failure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.FeatureIcons;

import java.util.List;

public interface GetFeatureIcons {
    void onFailure(String msg);

    void onSuccess(List<FeatureIcons> featureIcons);
}
