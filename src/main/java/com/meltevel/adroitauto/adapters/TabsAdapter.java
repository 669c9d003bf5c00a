package com.meltevel.adroitauto.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meltevel.adroitauto.fragments.MainFragment;

/**
 * Home screen help tabs: one MainFragment per tab, with its position as "pos" (0 two-wheeler,
 * 1 four-wheeler). Uses the visible-hint behaviour MainFragment relies on.
 */
public class TabsAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    @SuppressWarnings("deprecation")
    public TabsAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
