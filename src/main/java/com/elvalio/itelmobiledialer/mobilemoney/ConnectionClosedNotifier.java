/*
 * Runnable that shows the short connection-closed toast in the activity of the fragment held by a
 * ConnectionStatusListener.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ConnectionClosedNotifier
  implements Runnable
{
  final ConnectionStatusListener outer;

  ConnectionClosedNotifier(ConnectionStatusListener listener)
  {
    // The activity is looked up only when run executes, not when the notifier is built.
    this.outer = listener;
  }

  @Override
  public final void run()
  {
    // Shows the connection-closed toast for the listener's fragment.
    Toast.makeText(this.outer.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
  }
}
