/*
 * Sends a data request for the money transfer screen off the UI thread. Before it starts, it swaps
 * any showing progress dialog for a new cancelable "getting data" one kept in
 * MoneyTransferManager's static field. In the background it connects the activity's data store if
 * needed and sends MoneyTransferManager's stored command and payload over that connection.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DataLoadTask extends AsyncTask<Object, Object, Object>{
	DataLoadTask(MoneyTransferActivity activity)
	{
		this.activity = activity;
	}
	
	final MoneyTransferActivity activity;
	
	@Override
	protected void onPreExecute(){
		
		 super.onPreExecute();
		   if(MoneyTransferManager.progressDialog!=null&&MoneyTransferManager.progressDialog.isShowing())
		    {
		     MoneyTransferManager.progressDialog.dismiss();
		    }

		   MoneyTransferManager.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data),
		     activity.getString(R.string.please_wait));
		   MoneyTransferManager.progressDialog.setCancelable(true);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if(!activity.dataStore.isConnected())
		{
			activity.dataStore.connect();
		}
		if(activity.dataStore.isConnected())
		{
			RequestSender.send(activity.dataStore.getConnection(), MoneyTransferManager.requestCommand, MoneyTransferManager.requestPayload);
		}else{
			// If the connect attempt still leaves no connection, the dialog is closed and the
			// alert is handed to the activity's handler rather than shown from this worker thread.
			MoneyTransferManager.progressDialog.dismiss();
			activity.handler.post(new ConnectionClosedAlertRunnable(this));
		}
		return null;
	}

};
