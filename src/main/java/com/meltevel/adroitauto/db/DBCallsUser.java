/*
 * Result callback carrying a UserApiData list on success, or an error message.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.UserApiData;

import java.util.List;

public interface DBCallsUser {
    void onFailure(String msg);

    void onSuccess(List<UserApiData> userApiDataList);
}
