/*
 * Deletes the message chosen in SendMessageActivity when the options popup's delete button is
 * tapped, then shows a confirmation toast and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DeleteClickListener implements View.OnClickListener
{

    final MessageOptionsPopup popup;

    DeleteClickListener(MessageOptionsPopup popup)
    {
        super();
        this.popup = popup;
    }

    @Override
    public final void onClick(View view)
    {
        // Static fields on SendMessageActivity pick the target: a group chat deletes by groupId,
        // otherwise by the current number, in both cases using selectedMessageId.
        if (SendMessageActivity.isGroup)
            popup.messageStore.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.selectedMessageId);
        else
            popup.messageStore.deleteMessage(SendMessageActivity.currentNumber, SendMessageActivity.selectedMessageId);
        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }
}
