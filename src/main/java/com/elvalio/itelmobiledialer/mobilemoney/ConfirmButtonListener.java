/*
 * Handles the confirm button on the transfer confirmation page. When the shared data store reports
 * a connection, it opens the fragment's password dialog. Otherwise it shows a non-cancelable
 * not-connected alert whose OK button is an AlertOkListener built with the fragment and true.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ConfirmButtonListener implements View.OnClickListener
{
	ConfirmButtonListener(MoneyTransferConfirmFragment fragment)
	{
		this.fragment = fragment;
	}

	final MoneyTransferConfirmFragment fragment;

	@Override
	public final void onClick(View view)
	{
		if (MoneyTransferActivity.dataStore.isConnected()) {
			this.fragment.passwordDialog.show();
			// The same dialog and field are reused on every click, so clearing the text, the error
			// message and the error background here wipes out a previous wrong attempt.
			this.fragment.passwordField.setText("");
			this.fragment.errorMessageView.setText("");
			this.fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
		} else
		{
			this.fragment.alertBuilder = new AlertDialog.Builder(this.fragment.getActivity()).setMessage(this.fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.fragment, true));
			this.fragment.alertBuilder.setCancelable(false);
			this.fragment.alertBuilder.show();
		}
	}
};
