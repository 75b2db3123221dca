/*
 * Shows the past transfers from MoneyTransferManager.report and asks for a fresh REPORT on every
 * resume. When the reply arrives as report_action, MoneyTransferActionReceiver calls showReport
 * again. The new-transfer button starts the login flow through TransferListener.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The first screen: the past transfers from the server's REPORT and the button that starts a new
 * transfer.
 */
public final class MoneyTransferReportFragment extends Fragment
{
  private TextView reportView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.money_transfer_report_layout, container, false);
    reportView = (TextView) view.findViewById(R.id.money_transfer_report);
    MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
    view.findViewById(R.id.new_transfer_button).setOnClickListener(new TransferListener(activity));
    // Installs itself as the shared data store's listener for dropped connections, replacing any
    // earlier one.
    MoneyTransferActivity.dataStore.statusListener = new ConnectionStatusListener(this);
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Shows the cached report at once, before the fresh one arrives.
    showReport();
    new PollTask((MoneyTransferActivity) getActivity()).execute();
  }

  void showReport()
  {
    // An empty list shows placeholder text instead of a blank view.
    if (MoneyTransferManager.report.isEmpty())
      reportView.setText(R.string.money_no_transfers);
    else
      reportView.setText(TextUtils.join("\n", MoneyTransferManager.report));
  }
}
