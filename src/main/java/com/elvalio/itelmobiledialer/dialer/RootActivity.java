package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The app's start: tabs for the dial pad, the phone book and the chats. It starts DialerService
 * and follows its "splash_intent" broadcasts.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends TabActivity {
	/** Set by DialerService.onDestroy, cleared when this screen starts the service. */
	public static boolean serviceStopped;
	static final String CHATS_TAB = "chats";
	TabHost tabHost;
	EditText opCodeField;
	AlertDialog operatorDialog;
	private final BroadcastReceiver splashReceiver = new SplashReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("dialpad").setIndicator(getString(R.string.tab_dialpad))
				.setContent(new Intent(this, ITelMobileDialerGUI.class)));
		tabHost.addTab(tabHost.newTabSpec("phonebook").setIndicator(getString(R.string.tab_phonebook))
				.setContent(new Intent(this, PhoneBookContainerActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(CHATS_TAB).setIndicator(getString(R.string.tab_chats))
				.setContent(new Intent(this, IMSFragmentActivity.class)));
		tabHost.setOnTabChangedListener(new RootTabChangeListener(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
		serviceStopped = false;
		startService(new Intent(this, DialerService.class));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}

	/** Back from a tab that has nothing left to close. */
	public void onChildBackPressed() {
		finish();
	}

	// Marks the chats tab while a new message waits, or clears the mark
	final void setChatsFlag(boolean flag) {
		TextView title = (TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
		title.setText(flag ? R.string.tab_chats_new : R.string.tab_chats);
	}

	// Asks for the operator code; OperatorCodeClickListener stores it and registers
	final void askOperatorCode() {
		if (operatorDialog != null && operatorDialog.isShowing()) {
			return;
		}
		opCodeField = new EditText(this);
		opCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
		operatorDialog = new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(opCodeField)
				.setPositiveButton(R.string.ok_button, new OperatorCodeClickListener(this)).setCancelable(false).show();
	}
}
