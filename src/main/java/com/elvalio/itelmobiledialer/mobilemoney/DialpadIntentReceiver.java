/*
 * Forwards the dial pad broadcasts to the activity. An update_info extra becomes its info line,
 * and an update_registration_image extra sets its registration state.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's dial pad updates: the info line and the registration indicator.
 */
final class DialpadIntentReceiver extends BroadcastReceiver
{
  final MoneyTransferActivity activity;

  DialpadIntentReceiver(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The two extras are checked independently, so one intent carrying both updates both.
    if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_info"))
      activity.showInfo(intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info"));
    if (intent.hasExtra("com.elvalio.itelmobiledialer.message.update_registration_image"))
      activity.setRegistrationStatus(intent.getBooleanExtra("com.elvalio.itelmobiledialer.message.update_registration_image", false));
  }
}
