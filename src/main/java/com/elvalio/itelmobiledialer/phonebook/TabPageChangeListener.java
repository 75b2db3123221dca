/*
 * Restyles the three phone book tabs whenever a page is selected. The selected tab gets its
 * selected background and white text; the others get their plain background and black text. Page 0
 * is always the all tab, and the favourites tab sits at the last page index.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Keeps the tab looks in step with the page. With IM off page 1 is the favourites tab.
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final PhoneBookFrargment fragment;

	TabPageChangeListener(PhoneBookFrargment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// last is the favourites page index, and it depends on the subscribed tab's visibility.
		// With that tab visible, position 1 marks it selected and position 2 marks favourites.
		int last = fragment.subscribedNumbersTab.getVisibility() == View.VISIBLE ? 2 : 1;
		style(fragment.allTab, position == 0, R.drawable.viewpager_tab_background_left,
				R.drawable.viewpager_tab_background_left_selected);
		style(fragment.subscribedNumbersTab, position == 1 && last == 2, R.drawable.viewpager_tab_background_middle,
				R.drawable.viewpager_tab_background_middle_selected);
		style(fragment.favouritesTab, position == last, R.drawable.viewpager_tab_background_right,
				R.drawable.viewpager_tab_background_right_selected);
	}

	private void style(TextView tab, boolean selected, int plain, int selectedBackground) {
		tab.setBackgroundResource(selected ? selectedBackground : plain);
		tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
