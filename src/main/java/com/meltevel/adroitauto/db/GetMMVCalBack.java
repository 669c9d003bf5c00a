/*
 * Returns MMV rows through onSuccess, or a message through onFailure.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.MMV;

import java.util.List;

public interface GetMMVCalBack {
    void onFailure(String msg);

    void onSuccess(List<MMV> userData);
}
