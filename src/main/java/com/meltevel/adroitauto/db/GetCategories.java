/*
 * Callback yielding a Categories list on success, a message on failure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.Categories;

import java.util.List;

public interface GetCategories {
    void onFailure(String msg);

    void onSuccess(List<Categories> categories);
}
