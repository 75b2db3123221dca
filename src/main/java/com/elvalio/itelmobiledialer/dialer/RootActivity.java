/*
 * Hosts three tab activities inside one window. showTab starts each tab through the
 * LocalActivityManager under its index as the id, swaps its decor view into the content frame and
 * marks the tab's label. On creation the screen shows the dial pad, registers for splash
 * broadcasts, clears serviceStopped and starts the service. From then on SplashReceiver drives it:
 * asking for the operator code, finishing, or flagging new chats.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The app's start: a tab host (as TabActivity does it, with a LocalActivityManager) for the dial
 * pad, the phone book and the chats. It starts DialerService and follows its "splash_intent"
 * broadcasts.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends ActivityGroup {
	/** Set by DialerService.onDestroy, cleared when this screen starts the service. */
	public static boolean serviceStopped;
	/**
	 * Index of the chats tab in both TABS and tabViews; the two arrays must keep the same order.
	 */
	static final int CHATS_TAB = 2;
	/**
	 * Position in this array is the tab index that onClick and showTab use.
	 */
	private static final Class<?>[] TABS = { ITelMobileDialerGUI.class, PhoneBookContainerActivity.class,
			IMSFragmentActivity.class };
	TextView[] tabViews;
	private FrameLayout tabContent;
	int currentTab;
	EditText opCodeField;
	AlertDialog operatorDialog;
	private final BroadcastReceiver splashReceiver = new SplashReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		tabViews = new TextView[] { (TextView) findViewById(R.id.tab_dialpad), (TextView) findViewById(R.id.tab_phonebook),
				(TextView) findViewById(R.id.tab_chats) };
		tabContent = (FrameLayout) findViewById(R.id.tab_content);
		showTab(0);
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
		serviceStopped = false;
		startService(new Intent(this, DialerService.class));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}

	public void onClick(View v) {
		// The clicked view is matched by identity against the labels, and its index picks the tab.
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				showTab(i);
			}
		}
	}

	// Starts (or brings back) the tab's activity and shows its window
	final void showTab(int tab) {
		// The tab index as a string is the activity's id in the manager; for example, tab 1 uses
		// "1".
		View view = getLocalActivityManager().startActivity(String.valueOf(tab), new Intent(this, TABS[tab]))
				.getDecorView();
		// Removing the old views first keeps only one tab's window in the frame.
		tabContent.removeAllViews();
		tabContent.addView(view);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == tab);
		}
		currentTab = tab;
		// Opening chats clears the new-message mark; SplashReceiver sets the mark only while
		// another tab is shown.
		if (tab == CHATS_TAB) {
			setChatsFlag(false);
		}
	}

	/** Back from a tab that has nothing left to close. */
	public void onChildBackPressed() {
		finish();
	}

	// Marks the chats tab while a new message waits, or clears the mark
	final void setChatsFlag(boolean flag) {
		tabViews[CHATS_TAB].setText(flag ? R.string.tab_chats_new : R.string.tab_chats);
	}

	// Asks for the operator code; OperatorCodeClickListener stores it and registers
	final void askOperatorCode() {
		// Returns while the dialog is still up, so repeated get_operator broadcasts don't stack
		// dialogs.
		if (operatorDialog != null && operatorDialog.isShowing()) {
			return;
		}
		opCodeField = new EditText(this);
		opCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The dialog is not cancelable, so it closes only through OK.
		operatorDialog = new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(opCodeField)
				.setPositiveButton(R.string.ok_button, new OperatorCodeClickListener(this)).setCancelable(false).show();
	}
}
