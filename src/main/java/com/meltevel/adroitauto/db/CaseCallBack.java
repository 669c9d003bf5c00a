/*
 * Reports a CreateCase list on success or an error message otherwise.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.CreateCase;

import java.util.List;

public interface CaseCallBack {
    void onFailure(String msg);

    void onSuccess(List<CreateCase> casesList);
}
