/*
 * Scroll listener for the members list that passes the scroll state to the fragment's image
 * loader.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Pauses the member pictures while the list flings.
 */
final class GroupMembersScrollListener implements AbsListView.OnScrollListener {
    final GroupMembersFragment fragment;

    GroupMembersScrollListener(GroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every state other than fling, which means idle or touch scrolling, resumes loading, so
        // pictures fill in once a fling ends.
        fragment.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
