/*
 * Finishes the money activity when a broadcast carries an "exit" extra.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the money screens when the service says "exit".
 */
final class SplashIntentReceiver extends BroadcastReceiver
{
  final MoneyTransferActivity activity;

  SplashIntentReceiver(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Only whether the extra is present matters, not its value.
    if (intent.hasExtra("exit"))
      activity.finish();
  }
}
