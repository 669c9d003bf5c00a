/*
 * Integer codes in two bands: 1 to 4 describe a request's progress and outcome, and 101 to 108
 * identify which fetch is meant, so a code from one band never equals one from the other.
 */
package com.meltevel.adroitauto.constants;

public interface UIUpdateConstants {

    int START_PROGRESS = 1;

    int END_PROGRESS = 2;

    int SUCCESSFULL_RESPONSE = 3;

    int INTERUPTTED_REQUEST = 4;

    //Actions

    int FETCH_COMPANY_ACTION = 101;

    int FETCH_COMPANY_RO_ACTION = 102;

    int FETCH_COMPANY_BRANCH_ACTION = 103;

    int FETCH_VEHICAL_ACTION = 104;

    int FETCH_VEHICAL_TYPE = 105;

    int FETCH_VEHICAL_MODEL = 106;

    int FETCH_VEHICAL_MAKE = 107;

    int FETCH_COMPANY_BRANCH_AGENT_ACTION = 108;


}
