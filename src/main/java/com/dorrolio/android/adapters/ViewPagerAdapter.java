/*
 * Pager adapter for CourseTabs. The constructor attaches it to the given ViewPager, and each
 * addTab call appends one page, so the pages come in the order they were added. A page's fragment
 * is created from its class and receives the given arguments bundle.
 */
package com.dorrolio.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * titles, classes and arguments are parallel: index i in each belongs to page i.
     */
    private List<String> titles = new ArrayList<>();
    private List<Class<? extends Fragment>> classes = new ArrayList<>();
    private List<Bundle> arguments = new ArrayList<>();

    public ViewPagerAdapter(AppCompatActivity activity, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        viewPager.setAdapter(this);
    }

    /**
     * args may be null for fragments that need no arguments.
     */
    public void addTab(String title, Class<? extends Fragment> fragmentClass, Bundle args) {
        titles.add(title);
        classes.add(fragmentClass);
        arguments.add(args);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, classes.get(position).getName(), arguments.get(position));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
