/*
 * Pager adapter that maps pages 0 and 1 to the activity's two history fragments and page 2 to a
 * new status fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The chats tab's three pages.
 */
final class IMSPagerAdapter extends FragmentPagerAdapter {
    final IMSFragmentActivity activity;

    IMSPagerAdapter(IMSFragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Both history fragments must exist before the pager asks for a page, because they are
        // returned here rather than created.
        return position == 0 ? activity.primaryFragment : position == 1 ? activity.secondaryFragment
                : new StatusChangeFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
