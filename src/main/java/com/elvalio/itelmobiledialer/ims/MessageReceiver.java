/*
 * Handles the broadcasts sent to the open chat screen and tests their extras in a fixed order, so
 * one intent runs exactly one branch. An "exit" extra closes the screen and "new_message" reloads
 * the messages. A presence change repaints the state icon, and a created group id goes to a
 * new-group chat still waiting for one. Any other intent refreshes the group's members, name and
 * sending controls, but only when one of its group extras names the open group. The branches read
 * and write the activity's views and the static SendMessageActivity.groupId, so they rely on
 * onReceive running on the main thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The service's messageintent broadcasts for the open chat. Group keys act only on the open group.
 */
final class MessageReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SendMessageActivity a = activity;
        ContactChecker db = a.contactChecker;
        // Read before the chain, but it is acted on only when none of exit, new_message or the two
        // status keys is present.
        String created = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
        if (intent.hasExtra("exit")) {
            a.finish();
        } else if (intent.hasExtra("new_message")) {
            // The load is flagged first, then loader 0 restarts with the activity as its
            // callbacks; ScrollListener uses the same sequence.
            SendMessageActivity.markLoadRequested(a);
            a.getSupportLoaderManager().restartLoader(0, null, a);
        } else if (intent.hasExtra("status_changed") || intent.hasExtra("changestatus")) {
            // status_changed wins when present; with only changestatus, the default reads the
            // stored presence of currentNumber. Example: 2 gives presence_busy, and any value
            // outside 1..3, such as 0, gives presence_offline.
            int code = intent.getIntExtra("status_changed", db.getPresenceStatus(SendMessageActivity.currentNumber));
            a.stateIcon.setImageResource(code == 1 ? android.R.drawable.presence_online
                    : code == 2 ? android.R.drawable.presence_busy
                    : code == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline);
        } else if (created != null) {
            // only the new-group chat still waiting for its id (another chat may be open below)
            if (a.groupNumbers != null && a.getIntent().getStringExtra("groupid") == null) {
                // Storing the id both statically and in the intent makes the guard above fail for
                // later group_created broadcasts, and lets later group-key broadcasts match in the
                // else branch.
                SendMessageActivity.groupId = created;
                a.getIntent().putExtra("groupid", created);
                a.messageInput.setEnabled(true);
                a.messageInput.setHint("");
                a.getSupportLoaderManager().restartLoader(0, null, a);
            }
        } else {
            // With groupId null, as in a one-to-one chat, every group broadcast is dropped.
            // Otherwise at least one of the five extras must equal the open group's id.
            String id = SendMessageActivity.groupId;
            if (id == null || !(id.equals(intent.getStringExtra("update_group_info"))
                    || id.equals(intent.getStringExtra("update_group_members"))
                    || id.equals(intent.getStringExtra("update_group_name"))
                    || id.equals(intent.getStringExtra("group_left"))
                    || id.equals(intent.getStringExtra("group_joined")))) {
                return;
            }
            // Members and name are reloaded from the database for every matching key, not only for
            // the key that names them.
            a.groupNumbers = db.getGroupMembers(id);
            a.updateParticipants();
            a.groupName = db.getGroupName(id);
            a.nameView.setText(a.groupName);
            // group_left hides the menu and the sending layout and group_joined brings the
            // controls back; the other keys leave both as they are.
            if (intent.hasExtra("group_left")) {
                a.menuButton.setVisibility(View.GONE);
                a.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
            } else if (intent.hasExtra("group_joined")) {
                SendMessageActivity.showSendingControls(a);
            }
        }
    }
}
