/*
 * Both callbacks act on shared SendMessageActivity state: the scroll state drives imageLoader's
 * pause, and the first visible row triggers paging through page, currentCount and reachedEnd.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Pauses thumbnails while flinging; reaching the top loads 50 older messages, once per finished load.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    ScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses the loader; going idle or scrolling by touch resumes it.
        activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // currentCount must exceed (page − 1) × 50. At page 3 the bar is 100, and page++ raises it
        // to 150, so repeated onScroll calls at the top ask again only after currentCount grows
        // past it.
        if (firstVisibleItem == 0 && !activity.reachedEnd && activity.currentCount > (activity.page - 1) * 50) {
            activity.page++;
            SendMessageActivity.markLoadRequested(activity);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }
}
