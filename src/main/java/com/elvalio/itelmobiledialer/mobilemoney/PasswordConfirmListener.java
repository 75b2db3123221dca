/*
 * Handles the OK button of the password dialog. With a connection, the entered text is compared
 * with the value stored under "password" in the private "MobileDialer" preferences. A match closes
 * the dialog, shows a processing dialog in the fragment's static field, sets
 * MoneyTransferActivity.isRunning, schedules a ProcessingTimeoutRunnable on the fragment's handler
 * and starts a TransferTask. A mismatch shows the error text and the error background. Without a
 * connection it closes the dialog and shows the not-connected alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class PasswordConfirmListener implements View.OnClickListener
{
	PasswordConfirmListener(MoneyTransferConfirmFragment fragment)
	{
		this.fragment = fragment;
	}

	final MoneyTransferConfirmFragment fragment;

	@Override
	public final void onClick(View view)
	{
		if (MoneyTransferActivity.dataStore.isConnected())
		{
			if (this.fragment.passwordField.getText().toString().equals(this.fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", ""))) {
				this.fragment.passwordDialog.dismiss();
				MoneyTransferConfirmFragment.progressDialog = ProgressDialog.show(this.fragment.getActivity(), "", "", true);
				MoneyTransferConfirmFragment.progressDialog.setMessage(this.fragment.getString(R.string.your_transaction_is_processing));
				MoneyTransferActivity.isRunning = true;
				// The timeout is posted before the task starts so it is already pending however
				// quickly the task runs; 60000 ms is 60 seconds.
				this.fragment.handler.postDelayed(new ProcessingTimeoutRunnable(this), 60000L);

				new TransferTask(this.fragment).execute();
			}
			else
			{
				this.fragment.errorMessageView.setText(R.string.password_is_not_correct);
				this.fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background_error);
			}
		} else
		{
			this.fragment.passwordDialog.dismiss();
			this.fragment.alertBuilder = new AlertDialog.Builder(this.fragment.getActivity()).setMessage(this.fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.fragment, true));
			this.fragment.alertBuilder.setCancelable(false);
			this.fragment.alertBuilder.show();
		}
	}
};
