/*
 * Outcome callback: a ProductSubTypes list on success, a failure message otherwise.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.ProductSubTypes;

import java.util.List;

public interface GetProductSubTypes {
    void onFailure(String msg);

    void onSuccess(List<ProductSubTypes> productSubTypes);
}
