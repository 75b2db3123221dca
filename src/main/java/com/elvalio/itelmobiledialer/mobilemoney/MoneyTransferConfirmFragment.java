/*
 * Builds the transfer confirmation page from the static sessionData, dialerConfig and dataStore
 * held on MoneyTransferActivity, and owns the password dialog that guards the transfer.
 * ConfirmButtonListener opens that dialog and PasswordConfirmListener checks the password and
 * starts the transfer; both reach into this fragment's package-private fields. The static
 * progressDialog and the alertBuilder field are shared state written by those listeners and by
 * ProcessingTimeoutRunnable.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

public final class MoneyTransferConfirmFragment extends Fragment {
	/**
	 * Static so that ProcessingTimeoutRunnable can find the processing dialog that
	 * PasswordConfirmListener shows; it is null until first assigned.
	 */
	public static ProgressDialog progressDialog;
	Context context;

	/**
	 * Created in onCreateView on the UI thread, so runnables posted through it, such as the
	 * 60-second processing timeout, run on that thread.
	 */
	Handler handler;
	
	private TextView countryNameView;
	private TextView confirmationMessageView;
	private TextView transactionTypeView;
	private TextView accountTypeView;
	private TextView transactionNumberView;
	private TextView amountView;
	private TextView totalCostView;
	private TextView smsCostView;
	private LinearLayout smsCostHolder;
	private TextView notificationNumberView;
	private LinearLayout notificationNumberHolder;
	
	private Button confirmButton;
	private Button backButton;
	
	/**
	 * Package-private so the listeners can show and dismiss the dialog and set the password field
	 * and error text.
	 */
	Dialog passwordDialog;
	EditText passwordField;
	private Button okButton;
	TextView errorMessageView;
	
	private TextView amountLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.money_transfer_confirmation_page_layout, container,
				false);
		
		handler = new Handler();
		
		countryNameView = (TextView)view.findViewById(R.id.country_name);

		confirmationMessageView = (TextView) view
				.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeView = (TextView) view
				.findViewById(R.id.transaction_type);
		accountTypeView = (TextView) view.findViewById(R.id.account_type);
		transactionNumberView = (TextView) view
				.findViewById(R.id.transaction_number);
		amountView = (TextView) view.findViewById(R.id.amount);
		totalCostView = (TextView) view.findViewById(R.id.total_cost);
		smsCostView = (TextView) view.findViewById(R.id.sms_cost);
		smsCostHolder = (LinearLayout) view.findViewById(R.id.sms_cost_holder);
		notificationNumberView = (TextView) view
				.findViewById(R.id.notification_number);
		notificationNumberHolder = (LinearLayout) view
				.findViewById(R.id.notification_number_holder);

		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmButtonListener(this));

		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonListener(this));
		
		//Dialog Creation
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);	
		// The password layout is inflated without a parent into a separate transparent-themed
		// dialog window, so its views are looked up through the dialog and not through the page
		// view.
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
		passwordDialog.setCancelable(true);
		passwordDialog.setCanceledOnTouchOutside(true);
		
		errorMessageView = (TextView)passwordDialog.findViewById(R.id.error_message_holder);
		
		passwordField = (EditText)passwordDialog.findViewById(R.id.confirmation_password);
		okButton = (Button)passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordConfirmListener(this));
		
		amountLabel = (TextView)view.findViewById(R.id.amount_label);

		// These reads need MoneyTransferActivity's sessionData, dialerConfig and dataStore to be
		// filled before this fragment builds its view.
		transactionTypeView.setText(MoneyTransferActivity.sessionData.transactionType);
		accountTypeView.setText(MoneyTransferActivity.sessionData.accountType);
		transactionNumberView.setText(MoneyTransferActivity.sessionData.transactionNumber);
		amountView.setText(MoneyTransferActivity.sessionData.amount);
		totalCostView.setText(MoneyTransferActivity.dialerConfig.totalCost);

		// A non-empty notification number shows both the number and the SMS cost; an empty one
		// hides both rows with GONE so they take no space.
		if (MoneyTransferActivity.sessionData.notificationNumber.length() > 0) {			
			notificationNumberView.setText(MoneyTransferActivity.sessionData.notificationNumber);
			smsCostView.setText(MoneyTransferActivity.dialerConfig.smsCost);			
		} else {
			notificationNumberHolder.setVisibility(View.GONE);
			smsCostHolder.setVisibility(View.GONE);
		}

		confirmationMessageView
				.setText(MoneyTransferActivity.dialerConfig.confirmationMessage);
		
		countryNameView.setText(lookupCountryName(MoneyTransferActivity.sessionData.countryCode));
		
		// The label becomes the amount string followed by the currency code in brackets, e.g.
		// "Amount (USD)" for an amount string of Amount and a code of USD.
		amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.dataStore.currencyInfo.code));

		context = getActivity();

		return view;
	}
	
	/**
	 * Searches the activity's country list in order and returns the name of the first entry whose
	 * code, as text, equals the key, or an empty string when none matches, which leaves the
	 * country view blank. Each element is cast to CountryInfo.
	 */
	private String lookupCountryName(String key)
	{
		for (int counter = 0; counter < ((MoneyTransferActivity) getActivity()).countries.size(); counter++)
		{
			// Concatenating with "" turns the code into text whatever its type, so a code of 44
			// matches the key "44" but not "044".
			if (("" + ((CountryInfo) ((MoneyTransferActivity) getActivity()).countries.get(counter)).getCode()).equals(key)) {
				return ((CountryInfo) ((MoneyTransferActivity) getActivity()).countries.get(counter)).getName();
			}
		}
		
		return "";
	}

	/**
	 * Shared by the confirm, password and timeout handlers, each of which replaces it with a new
	 * builder before showing its own alert.
	 */
	AlertDialog.Builder alertBuilder;
}
