/*
 * Builds the dial pad from R.layout.dialpad and fills it from the saved static texts and the
 * registration flag. Two local broadcast receivers keep it current; they are registered in
 * onCreate and unregistered in onDestroy. User actions leave as local broadcasts on the dialer GUI
 * action, one extra per command, rather than as calls into the service. Only the money button
 * opens an activity directly.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The dial pad tab: registration state, status, info, balance and operator as the service
 * reports them, a number field with a call button, and the balance, top-up, money and logout entries.
 */
public class ITelMobileDialerGUI extends Activity {
	/** The last status and info texts, for the screens that show them too. */
	public static String statusText = "";
	public static String infoText = "";
	/**
	 * The views are looked up in onCreate, and the receivers write to them, so the lookups must
	 * finish before the receivers are registered.
	 */
	TextView statusView;
	TextView infoView;
	TextView balanceView;
	TextView rateView;
	TextView operatorNameView;
	TextView operatorWebsiteView;
	ImageView registrationImage;
	EditText numberField;
	/**
	 * Created along with the activity, so the same instance is both registered and later
	 * unregistered.
	 */
	private final BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
	private final BroadcastReceiver operatorReceiver = new OperatorInfoReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad);
		statusView = (TextView) findViewById(R.id.status_text);
		infoView = (TextView) findViewById(R.id.info_text);
		balanceView = (TextView) findViewById(R.id.balance_text);
		rateView = (TextView) findViewById(R.id.rate_text);
		operatorNameView = (TextView) findViewById(R.id.operator_name);
		operatorWebsiteView = (TextView) findViewById(R.id.operator_website);
		registrationImage = (ImageView) findViewById(R.id.registration_image);
		numberField = (EditText) findViewById(R.id.number_field);
		// Restores the last texts that DialpadReceiver saved statically, since this tab may be
		// created after the service has already reported them.
		statusView.setText(statusText);
		infoView.setText(infoText);
		setRegistrationImage(SIPProvider.registered);
		// Registration comes last, so no broadcast can reach a view that is still null.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		LocalBroadcastManager.getInstance(this).registerReceiver(operatorReceiver, new IntentFilter("splash_intent"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(operatorReceiver);
		super.onDestroy();
	}

	/**
	 * Dispatches by view id; an id not listed does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.call_button:
				String number = numberField.getText().toString().trim();
				// A blank or whitespace-only number sends nothing, since trim leaves it empty.
				if (number.length() > 0) {
					sendDialerCommand("startcall", number);
				}
				break;
			case R.id.balance_button:
				sendDialerCommand("refreshbalance", "");
				break;
			case R.id.topup_button:
				sendDialerCommand("opentopup", "");
				break;
			case R.id.money_button:
				startActivity(new Intent(this, MoneyTransferActivity.class));
				break;
			case R.id.logout_button:
				sendDialerCommand("logout", "");
				break;
		}
	}

	final void setRegistrationImage(boolean registered) {
		registrationImage.setImageResource(registered ? R.drawable.active : R.drawable.inactive);
	}

	/**
	 * Every command is one extra on the same action, keyed by the command name. Commands without
	 * an argument send an empty string as the value.
	 */
	final void sendDialerCommand(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
