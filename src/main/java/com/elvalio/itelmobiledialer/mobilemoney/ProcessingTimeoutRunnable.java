/*
 * Runs once the 60-second processing delay has passed. If the processing dialog is still showing,
 * it closes it, shows a non-cancelable "check status later" alert, clears
 * MoneyTransferActivity.isRunning and resets the MoneyTransferManager instance. If the dialog is
 * already gone, it does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ProcessingTimeoutRunnable implements Runnable
{
	ProcessingTimeoutRunnable(PasswordConfirmListener listener)
	{
		this.listener = listener;
	}

	final PasswordConfirmListener listener;

	@Override
	public final void run()
	{
		if ((MoneyTransferConfirmFragment.progressDialog != null) && (MoneyTransferConfirmFragment.progressDialog.isShowing()))
		{
			MoneyTransferConfirmFragment.progressDialog.dismiss();

			this.listener.fragment.alertBuilder = new AlertDialog.Builder(this.listener.fragment.getActivity()).setMessage(this.listener.fragment.getString(R.string.your_transaction_is_processing_check_status_later)).setPositiveButton(android.R.string.yes, new AlertOkListener(this.listener.fragment, false));

			this.listener.fragment.alertBuilder.setCancelable(false);
			this.listener.fragment.alertBuilder.show();

			MoneyTransferActivity.isRunning = false;

			MoneyTransferManager.getInstance(this.listener.fragment.getActivity()).reset();
		}
	}
};
