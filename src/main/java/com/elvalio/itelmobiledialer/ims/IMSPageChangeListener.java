/*
 * Keeps the three-tab header of IMSFragmentActivity in step with its ViewPager and ends list
 * selection modes while paging. Scroll state changes end selection mode in the activity's two
 * fragments, and each page selection restyles all three tabs before telling the activity which
 * side is active.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class IMSPageChangeListener implements ViewPager.OnPageChangeListener {
    final IMSFragmentActivity activity;

    IMSPageChangeListener(IMSFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress is not used.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int scrollState) {
        // A drag ends selection mode in secondaryFragment and coming to rest ends it in
        // primaryFragment; the settling state changes nothing.
        switch (scrollState) {
            case ViewPager.SCROLL_STATE_IDLE:
                activity.primaryFragment.exitSelectionMode();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                activity.secondaryFragment.exitSelectionMode();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Each case gives the chosen tab its selected background and white text and resets the
        // other two to plain backgrounds with black text, so one tab looks selected at a time.
        switch (position) {
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                // Pages 0 and 1 share the same activity callback; only page 2 calls
                // onRightTabSelected.
                activity.onLeftOrMiddleTabSelected();
                break;

            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.onLeftOrMiddleTabSelected();
                break;

            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.onRightTabSelected();
                break;

            // Positions other than 0 to 2 leave the tabs as they were.
            default:
                break;
        }
    }
}
