/*
 * Pager adapter over a fixed list of page fragments supplied by the caller. The page at a position
 * is the list entry at that index, and the page count is the list's size.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the phone book. Built on the child fragment manager, so the pages' getParentFragment() is
 * the phone book fragment.
 */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	PhoneBookPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
		super(fragment.getChildFragmentManager());
		// The list is stored as given, not copied, so any later change the caller makes to it
		// shows up in getItem and getCount.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
