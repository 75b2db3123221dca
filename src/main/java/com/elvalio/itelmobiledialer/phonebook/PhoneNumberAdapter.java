/*
 * Shows phone number strings in phonebook_number_row rows and makes each row clickable. A click
 * copies the row's text into the activity's phoneNumber, shows the options row and stops the
 * number list from taking clicks.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

/**
 * The contact's numbers in ShowDetailsActivity. Picking one opens the call, SMS and IM row for it.
 */
final class PhoneNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	final ShowDetailsActivity activity;

	PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList<String> numbers) {
		super(context, R.layout.phonebook_number_row, numbers);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Set on every getView call, so recycled rows get the listener too.
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The ArrayAdapter constructor that takes only a layout requires that layout to be a
		// TextView, which is why the clicked row can be cast here.
		activity.phoneNumber = ((TextView) v).getText().toString();
		activity.showOptions.setVisibility(View.VISIBLE);
		activity.phoneNumberList.setClickable(false);
	}
}
