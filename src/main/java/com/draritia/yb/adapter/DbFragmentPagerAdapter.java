/*
 * Supplies a caller-built list of fragments to a ViewPager and labels each page with one of three
 * tab titles. The page count and the pages themselves come from that list.
 */
package com.draritia.yb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DbFragmentPagerAdapter extends FragmentPagerAdapter  {

    private  static  final  String TAG = "DbFragmentPagerAdapter";

    /**
     * Picked by position modulo 3, so position 4 gets index 1.
     */
    protected static final String[] TITLES = { "全部", "进行中", "已揭晓"};

    private ArrayList<Fragment> fragments;


    /**
     * Leaves fragments unset; getCount and getItem read that list, so pages need the two-argument
     * constructor.
     */
    public DbFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public DbFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments=fragments;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager treat every page as changed on notifyDataSetChanged, so each one
        // goes back through instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return   this.fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return super.instantiateItem(viewGroup, position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
