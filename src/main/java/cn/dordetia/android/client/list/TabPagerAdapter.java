/*
 * Serves a fixed list of fragments as pager pages, each titled by the matching entry in a parallel
 * list of titles.
 */
package cn.dordetia.android.client.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    private List<Fragment> fragments;

    public TabPagerAdapter(List<Fragment> list, List<String> titles, FragmentManager fm) {
        super(fm);
        this.titles = titles;
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so fragments needs at least as many entries; both
        // lists are kept by reference, not copied.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
