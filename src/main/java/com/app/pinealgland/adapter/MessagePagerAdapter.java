/*
 * Backs a ViewPager with the fragment list, held by reference. FragmentPagerAdapter calls getItem
 * only when no fragment exists yet for a position, so later changes to the list may not appear.
 */
package com.app.pinealgland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the given list, in list order.
 */
public class MessagePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;

    public MessagePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
