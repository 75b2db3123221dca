/*
 * Lists a contact's numbers. Tapping one stores it on the fragment and reveals the call, SMS and
 * IM options.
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
 * The contact's numbers in ShowDetailsFragment. Picking one opens the call, SMS and IM row for it.
 */
final class ContactDetailsAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	ContactDetailsAdapter(ShowDetailsFragment fragment, Context context, ArrayList<String> numbers) {
		super(context, R.layout.phonebook_number_row, numbers);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter builds a TextView from phonebook_number_row, which is why onClick can
		// cast the view to TextView.
		View v = super.getView(position, convertView, parent);
		// The adapter itself is the listener for every row, so the tapped number is read back from
		// the view.
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The fragment's later actions use this number.
		fragment.phoneNumber = ((TextView) v).getText().toString();
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		// phoneno is made unclickable while the options row is showing.
		fragment.getView().findViewById(R.id.phoneno).setClickable(false);
	}
}
