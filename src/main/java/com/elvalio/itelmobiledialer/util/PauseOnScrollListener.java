/*
 * List scroll listener that records the current scroll state for others to read. It calls
 * notifyDataSetChanged only when a fling ends, so rows bound during the fling get rebound.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Remembers the list's scroll state. Rows bound during a fling show placeholders, so when the fling
 * ends the adapter is told to rebind them with their photos.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
	private final BaseAdapter adapter;
	/**
	 * Starts idle, so the first state reported cannot count as the end of a fling.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public PauseOnScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Leaving a fling for touch scrolling also counts, not just coming to rest.
		boolean flingEnded = scrollState == SCROLL_STATE_FLING && state != SCROLL_STATE_FLING;
		// Updated before notifying, so rows rebound inside notifyDataSetChanged already see the
		// new state.
		scrollState = state;
		if (flingEnded)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
