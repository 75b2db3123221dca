/*
 * Opens the system picker for contacts' phone numbers so the user can choose the notification
 * number.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks the notification number from the contacts; the result comes back with request code 12323.
 */
final class NotificationContactPickerClickListener implements View.OnClickListener
{
  final MoneyTransferInputFragment fragment;

  NotificationContactPickerClickListener(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // The chosen number comes back to the fragment's onActivityResult with request code 12323,
    // which tells it apart from other results.
    fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 12323);
  }
}
