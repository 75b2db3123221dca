/*
 * Fills the message history list from a cursor, one row per item, with an optional day header,
 * contact or group name, avatar, message text or file-transfer status, time and unread badge. It
 * shares state with its ImsHistoryFragment owner. It writes the fragment's scroll position and its
 * name and image caches, and reads selectionMode, selectedNumbers, cursorCount and reachedEnd.
 * Binding the last loaded row restarts the fragment's loader, so scrolling to the bottom pulls
 * more history. Listeners made on each bind pass the row's id, groupId and number to
 * HistoryItemClickListener and HistoryItemCheckedChangeListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.TextFormatter;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends CursorAdapter
{

    /**
     * The fragment whose fields this adapter reads and writes; it is also the loader callbacks
     * object passed to restartLoader.
     */
    final ImsHistoryFragment owner;

    public ImsHistoryAdapter(ImsHistoryFragment fragment)
    {
        super(fragment.getActivity(), null, false);
        owner = fragment;
        // Both caches start empty for each new adapter and are keyed by phone number.
        owner.contactNames = new HashMap();
        owner.contactImages = new HashMap();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        // On every bind this records the list's first visible position and its first child's top
        // offset in pixels; with no child on screen the offset is 0.
        owner.firstVisiblePosition = owner.historyList.getFirstVisiblePosition();
        View firstChild = owner.historyList.getChildAt(0);
        owner.listTopOffset = firstChild != null ? firstChild.getTop() : 0;
        // Rows are recycled, so both branches must set the checkbox visibility. The checked state
        // is set again further down from the selection sets, after the recycled view's old
        // listener is dropped so it does not act on the old row.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        if (owner.selectionMode)
        {
            holder.selectCheckBox.setVisibility(android.view.View.VISIBLE);
        } else
        {
            holder.selectCheckBox.setVisibility(android.view.View.GONE);
            holder.selectCheckBox.setChecked(false);
        }
        // Reaching the last loaded row restarts the loader to fetch more history
        if (cursor.getPosition() == owner.cursorCount - 1 && !owner.reachedEnd)
        {
            owner.getLoaderManager().restartLoader(0, null, owner);
        }
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        int position = cursor.getPosition();
        // Days are compared as formatted text, so two times on the same calendar day give equal
        // strings.
        SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
        String dayOfCurrent = format.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));

        String dayOfPrevious = "";
        // Looks back one row to decide whether this row starts a new day. At position 0,
        // moveToPosition(-1) fails, dayOfPrevious stays empty and a header is shown.
        if (cursor.moveToPosition(position - 1))
        {
            dayOfPrevious = format.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }

        boolean newDate = dayOfPrevious.equalsIgnoreCase("") ? true : !dayOfCurrent.equalsIgnoreCase(dayOfPrevious);
        // Moves back to the row being bound, so the cursor is left where the adapter placed it.
        cursor.moveToPosition(position);

        if (newDate)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
            String dayLabel = dayFormat.format(time);
            String todayDate = dayFormat.format(new Date());
            // Yesterday is the current time minus 86,400,000 ms (24 hours) in the same format. A
            // header matching today's string shows the today label, one matching that string shows
            // yesterday, and any other day shows the formatted date.
            String yesterdayDate = dayFormat.format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));


            if (dayLabel.equals(todayDate))
            {
                dayLabel = owner.getString(R.string.today);
            } else
            {
                if (dayLabel.equals(yesterdayDate))
                {
                    dayLabel = owner.getString(R.string.yesterday);
                }
            }
            holder.headerText.setText(dayLabel);
        } else
        {
            holder.headerLayout.setVisibility(View.GONE);
        }
        holder.number = number;
        holder.groupId = groupId;

        // A row shows as checked when its number or its groupId is in selectedNumbers.
        if (owner.selectedNumbers.contains(number) || owner.selectedNumbers.contains(groupId))
        {
            holder.selectCheckBox.setChecked(true);
        } else
        {
            holder.selectCheckBox.setChecked(false);
        }
        // The SHORT style shows only the time of day.
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));
        if (type == 1)
        {
            holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        } else if (type == 0)
        {
            holder.typeImage.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (type == 2)
        {
            holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        }
        String contactName;
        // Names are cached per number even when null, because containsKey is checked rather than
        // the value, so each number is looked up at most once per adapter.
        if (!owner.contactNames.containsKey(number))
        {
            contactName = ContactHelper.getContactName(owner.getActivity(), number);
            owner.contactNames.put(number, contactName);
        } else
        {
            contactName = (String) owner.contactNames.get(number);
        }

        // Group rows take priority: they show the group name and a member count such as "4
        // Participants". Numbers with no contact name show the number itself plus the unknown
        // label.
        if (groupId != null)
        {
            holder.nameText.setText(ContactChecker.getInstance(owner.getActivity()).getGroupName(groupId));
            holder.numberText.setText(ContactChecker.getInstance(owner.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else if (contactName != null && !contactName.equals(""))
        {
            holder.nameText.setText(contactName);
            holder.numberText.setText(number);
        } else
        {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.getString(R.string.unknown));
        }

        Bitmap bitmap;
        // Bitmaps are loaded at 96 by 96 and cached per number like names, null included, so a
        // number without a picture gets the placeholder without being loaded again.
        if (!owner.contactImages.containsKey(number))
        {
            bitmap = ProfilePictureLoader.loadBitmap(context, number, 96, 96);
            owner.contactImages.put(number, bitmap);
        } else
        {
            bitmap = (Bitmap) owner.contactImages.get(number);
        }
        // The group icon replaces any bitmap cached for the number.
        if (groupId != null)
        {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null)
        {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else
        {
            holder.contactImage.setImageBitmap(bitmap);
        }
        TextView tv = holder.messageText;
        // File messages carry the "[file]:" prefix and show a transfer status instead of their
        // content; type 0 is outgoing. For outgoing files, 200 shows success, 404 shows failure,
        // and any other value shows the transfer as ongoing.
        if (messageContent.startsWith("[file]:"))
        {
            if (type == 0)
            {
                if (deliveryStatus == 200)
                {
                    tv.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404)
                {
                    tv.setText(R.string.ft_sending_failed);
                } else
                {
                    tv.setText(R.string.ft_sending_ongoing);
                }
            } else
            {
                // Incoming transfers: 200 shows success, 404 failure, every other value (1000
                // receiving) in progress.
                if (deliveryStatus == 200)
                {
                    tv.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 404)
                {
                    tv.setText(R.string.ft_receiving_failed);
                } else
                {
                    tv.setText(R.string.ft_receiving_ongoing);
                }
            }
        } else
        {
            tv.setText(TextFormatter.format(owner.getActivity(), messageContent));
        }


        // The unread count comes from the group when groupId is set, otherwise from the number.
        int messageCount;
        if (groupId == null)
        {
            messageCount = ContactChecker.getInstance(owner.getActivity()).getUnreadMessageCount(number);
        } else
        {
            messageCount = ContactChecker.getInstance(owner.getActivity()).getUnreadGroupMessageCount(groupId);
        }
        if (messageCount > 0)
        {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(messageCount));
        } else
        {
            holder.notificationText.setVisibility(View.GONE);
        }

        // New listeners on each bind carry this row's id, group and number, not those of the row
        // the view last showed. A one-to-one row is selected by its number.
        View.OnClickListener itemClickListener = new HistoryItemClickListener(this, id, groupId, number);
        holder.contentLayout.setOnClickListener(itemClickListener);
        CompoundButton.OnCheckedChangeListener checkChangeListener = new HistoryItemCheckedChangeListener(this, groupId != null ? groupId : number);
        holder.selectCheckBox.setOnCheckedChangeListener(checkChangeListener);


        return;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Inflated with no parent; the holder stores eleven child views so bindView can reuse
        // them.
        View view = owner.getLayoutInflater().inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.headerText = (TextView) view.findViewById(R.id.pcl_header);
        holder.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeImage = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        view.setTag(holder);
        return view;
    }

    /**
     * Returning false tells ListView that items may differ in enabled state; isEnabled is not
     * overridden in this class.
     */
    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }
}
