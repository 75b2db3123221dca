package com.elvalio.itelmobiledialer.dialer;

import android.widget.TabHost;

final class RootTabChangeListener implements TabHost.OnTabChangeListener {
	final RootActivity activity;

	RootTabChangeListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (RootActivity.CHATS_TAB.equals(tabId)) {
			activity.setChatsFlag(false);
		}
	}
}
