/*
 * Feeds a list of fragments to a view pager, one page per fragment, with optional tab titles. A
 * null fragment list becomes empty so getCount returns 0, and titles are used only when there is
 * exactly one per fragment.
 */
package com.caltador.document.signature.d;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.caltador.document.signature.e.BaseFragment;

import java.util.ArrayList;

public class DocumentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public DocumentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments,
                                ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: three fragments with two titles fall through to the default title, which is
        // null, for every page instead of indexing past the title list.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        } else {
            return super.getPageTitle(position);
        }
    }
}
