package com.meltevel.adroitauto.fragments;

/**
 * The offline-folder gallery under the name the sync services call back. CaseImageOnlineFragment
 * already lists filesDir/offlineflow when created with getInstance(0), so this class only adds its
 * own static handle; the services fall back to CaseImageOnlineFragment.caseImageFragment.
 */
public class CaseImageOfflineFragment extends CaseImageOnlineFragment {

    public static CaseImageOfflineFragment caseImageFragment;
}
