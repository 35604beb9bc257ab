/*
 * Serves a fixed set of fragments and their tab titles from two parallel lists matched by index.
 * The page count comes from the fragment list, so titleList needs at least as many entries. After
 * notifyDataSetChanged, a countdown makes the next round of position queries report every page as
 * changed, so the ViewPager recreates them.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OnlineMusicPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;

    // 用于判断fragment是否已经更新之后需要不需要进行重绘
    private int mChildCount = 0;


    public OnlineMusicPagerAdapter(FragmentManager fm, ArrayList<String> titleList, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * Returns POSITION_NONE for the next getCount() calls after notifyDataSetChanged; with 3
     * fragments the next three calls do so, then the default result comes back.
     */
    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get (position);
    }

    /**
     * The counter is set before super runs, because the ViewPager's data-change pass calls
     * getItemPosition and must see it.
     */
    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }
}
