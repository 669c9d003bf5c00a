/*
 * Unlike the sibling callbacks, success carries one Customer rather than a list.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.Customer;

public interface DBCallsCustomer {
    void onFailure(String msg);

    void onSuccess(Customer userApiDataList);
}
