/*
 * Activity that hosts a three-page pager with two conversation lists and a status page. Clicks on
 * the tab texts and the delete button go through onClick. The page listener calls back to show or
 * hide the delete button, and onLogsDeleted reloads both lists after a deletion.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The chats tab: conversations, group conversations and the status page, with tab headers and a
 * delete button that turns on the current list's selection mode.
 */
public class IMSFragmentActivity extends FragmentActivity {
    ImsHistoryFragment primaryFragment;
    ImsHistoryFragment secondaryFragment;
    TextView leftTab, middleTab, rightTab;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_fragment_activity);
        primaryFragment = new ImsHistoryFragment();
        secondaryFragment = new ImsHistoryFragment();
        // Any arguments bundle, even an empty one, makes ImsHistoryLoader ask for group
        // conversations, so only the second list shows groups.
        secondaryFragment.setArguments(new Bundle());
        leftTab = (TextView) findViewById(R.id.ims_tab_left);
        middleTab = (TextView) findViewById(R.id.ims_tab_middle);
        rightTab = (TextView) findViewById(R.id.ims_tab_right);
        pager = (ViewPager) findViewById(R.id.ims_pager);
        pager.setAdapter(new IMSPagerAdapter(this));
        IMSPageChangeListener listener = new IMSPageChangeListener(this);
        pager.addOnPageChangeListener(listener);
        // Called by hand because the pager does not report its first page, so the tab state for
        // page 0 is set here.
        listener.onPageSelected(0);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ims_tab_left:
                pager.setCurrentItem(0);
                break;
            case R.id.ims_tab_middle:
                pager.setCurrentItem(1);
                break;
            case R.id.ims_tab_right:
                pager.setCurrentItem(2);
                break;
            case R.id.delete_ims_log:
                (pager.getCurrentItem() == 0 ? primaryFragment : secondaryFragment).toggleSelectionMode();
                break;
            default:
                break;
        }
    }

    void onLeftOrMiddleTabSelected() {
        findViewById(R.id.delete_ims_log).setVisibility(View.VISIBLE);
    }

    void onRightTabSelected() {
        findViewById(R.id.delete_ims_log).setVisibility(View.GONE);
    }

    void onLogsDeleted() {
        // Reloads only the lists whose fragments are currently added, re-running their loader id
        // 0, for which each fragment is its own callbacks.
        for (ImsHistoryFragment fragment : new ImsHistoryFragment[]{primaryFragment, secondaryFragment}) {
            if (fragment.isAdded()) {
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }
        }
    }
}
