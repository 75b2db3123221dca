/*
 * Binds one list row per group member from a loader cursor, showing the member's name or number,
 * presence icon, status note, contact picture and action buttons. newView inflates the row and
 * stores its child views in a GroupMemberViewHolder tag, and bindView reuses that holder each time
 * a recycled row is filled. The state it shares with the owning fragment is the fragment's
 * imageLoader, its isGroupEnabled flag and its static highlightedNumbers set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.TextFormatter;
import com.elvalio.itelmobiledialer.video.VideoSupport;

final class GroupMembersAdapter extends CursorAdapter
{
  final GroupMembersFragment fragment;

  public GroupMembersAdapter(GroupMembersFragment fragment)
  {
    // Starts with no cursor and no auto-requery, so rows appear only once the fragment swaps in
    // the loader's cursor.
    super(fragment.getActivity(), null, false);
    this.fragment = fragment;
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor)
  {
    // The tag is set in newView, so every view passed here carries its holder.
    GroupMemberViewHolder holder = (GroupMemberViewHolder)view.getTag();
    String number = cursor.getString(cursor.getColumnIndex("number"));
    String name = cursor.getString(cursor.getColumnIndex("name"));
    int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
    String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
    // A name that is null, empty or just the number again counts as no name, so the number is
    // shown and the add-contact button is offered; e.g. name "5551234" with number "5551234" shows
    // the number.
    if ((name != null) && (!name.equals("")) && (!name.equals(number)))
    {
      holder.nameText.setText(name);
      holder.addContactButton.setVisibility(View.GONE);
    }
    else
    {
      holder.nameText.setText(number);
      holder.addContactButton.setVisibility(View.VISIBLE);
    }
    holder.statusText.setText(TextFormatter.format(context, presenceNote));
    // Presence codes 1, 3 and 2 map to online, away and busy; any other value, including 0, shows
    // offline.
    if (presenceState == 1)
      holder.presenceIcon.setImageResource(android.R.drawable.presence_online);
    else if (presenceState == 3)
      holder.presenceIcon.setImageResource(android.R.drawable.presence_away);
    else if (presenceState == 2)
      holder.presenceIcon.setImageResource(android.R.drawable.presence_busy);
    else
      holder.presenceIcon.setImageResource(android.R.drawable.presence_offline);
    // The number is removed after the first match, so only the first bind after addHighlight loads
    // with the true flag; later binds pass false.
    if (GroupMembersFragment.highlightedNumbers.contains(number))
    {
      this.fragment.imageLoader.loadImage(number, holder.contactImage, true);
      GroupMembersFragment.highlightedNumbers.remove(number);
    }
    else
    {
      this.fragment.imageLoader.loadImage(number, holder.contactImage, false);
    }
    // Video calls need both the local feature flag and the VIDEO flag from the current STUN info.
    if ((VideoSupport.enabled) && (SIPProvider.getStunInfo().VIDEO))
      holder.videoCallButton.setVisibility(View.VISIBLE);
    else
      holder.videoCallButton.setVisibility(View.GONE);
    // A group with a single member row offers no remove button.
    if (cursor.getCount() == 1)
      holder.removeButton.setVisibility(View.GONE);
    else
      holder.removeButton.setVisibility(View.VISIBLE);
    // Listeners are rebuilt on every bind because recycled rows change member, and each one
    // captures this row's number.
    holder.callButton.setOnClickListener(new GroupMemberCallListener(this, number));
    holder.videoCallButton.setOnClickListener(new GroupMemberVideoCallListener(this, number));
    holder.addContactButton.setOnClickListener(new GroupMemberAddContactListener(this, number));
    // This check comes after the row-count check, so a disabled group hides the remove button even
    // when it has several members.
    if (!this.fragment.isGroupEnabled)
      holder.removeButton.setVisibility(View.GONE);
    holder.removeButton.setOnClickListener(new GroupMemberRemoveListener(this, number));
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    View view = LayoutInflater.from(this.fragment.getActivity()).inflate(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.layout.ims_group_members_options_row, parent, false);
    GroupMemberViewHolder holder = new GroupMemberViewHolder();
    holder.nameText = ((TextView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.textViewContactName));
    holder.presenceIcon = ((ImageView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.state));
    holder.statusText = ((TextView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.textViewContactStatus));
    holder.contactImage = ((ImageView)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.imageViewContactImage));
    holder.callButton = ((ImageButton)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.imageButtonCall));
    holder.videoCallButton = ((ImageButton)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.imageButtonVideoCall));
    holder.addContactButton = ((ImageButton)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.imageButtonAddToContact));
    holder.removeButton = ((ImageButton)view.findViewById(com.elvalio.mobiledialer.mamun_telecom.vip_call.R.id.imageButtonRemove));
    view.setTag(holder);
    return view;
  }
}
