/*
 * Reports either a failure message or the list of AggregateClients records obtained.
 */
package com.meltevel.adroitauto.db;

import com.meltevel.adroitauto.db.models.AggregateClients;

import java.util.List;

public interface GetAggrateClients {
    void onFailure(String msg);

    void onSuccess(List<AggregateClients> aggregateClientsArrayList);
}
