/*
 * Feeds a ViewPager with pages taken from a list of ContentFragment instances, using each
 * fragment's getName as its tab title; a null list gives zero pages, and positions index straight
 * into the list.
 */
package com.quaneza.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaneza.video.widget.ContentFragment;

import java.util.List;

public class ContentFragmentAdapter extends FragmentPagerAdapter {

    List<ContentFragment> fragments;

    public ContentFragmentAdapter(List<ContentFragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getName();
    }
}
