/*
 * Outcome callback: ProductType records via onSuccess, or error text via onFailure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.ProductType;

import java.util.List;

public interface GetProductTypes {
    void onFailure(String msg);

    void onSuccess(List<ProductType> productType);
}
