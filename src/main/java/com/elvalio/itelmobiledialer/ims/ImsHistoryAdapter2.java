/*
 * Binds rows of the message history cursor into list items for ImsHistoryFragment, one row per
 * conversation keyed by group id or number. newView inflates an item and stores its child views in
 * a HistoryItemHolder tag; bindView reads that holder and fills it from the current row. Along the
 * way bindView writes the list's scroll position into the fragment, asks the fragment's loader for
 * more rows at the last one, and reads the fragment's selection state. Contact names and photos
 * are looked up once per number and kept in two maps.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

final class ImsHistoryAdapter2 extends CursorAdapter {
    final ImsHistoryFragment owner;
    /**
     * Number to contact name; null results are stored too, so a number without a contact is looked
     * up only once.
     */
    private HashMap numberNames = new HashMap();
    /**
     * Number to contact photo, cached the same way, null included.
     */
    private HashMap bitmapCache = new HashMap();

    public ImsHistoryAdapter2(ImsHistoryFragment imsHistoryFragment) {
        super(imsHistoryFragment.getActivity(), null, false);
        owner = imsHistoryFragment;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryItemHolder holder = (HistoryItemHolder) view.getTag();
        // Saved on every bind so ImsHistoryFragment.onLoadFinished can restore the scroll position
        // after a new cursor is swapped in.
        owner.firstVisiblePosition = owner.historyList.getFirstVisiblePosition();
        View v = owner.historyList.getChildAt(0);
        owner.listTopOffset = (v == null) ? 0 : v.getTop();
        if (owner.selectionMode)
            holder.selectBox.setVisibility(View.VISIBLE);
        else {
            // Leaving selection mode hides the box and clears its tick, since item views are
            // reused.
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
        }

        // load more content when end of the cursor is reached
        if (cursor.getPosition() == owner.cursorCount - 1 && !owner.reachedEnd)
            owner.getLoaderManager().restartLoader(0, null, owner);

        final String number = cursor.getString(cursor.getColumnIndex("number"));
        String messagecontent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messagetype = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupID = cursor.getString(cursor.getColumnIndex("groupid"));
        int position = cursor.getPosition();
        // Day-level format; rows on the same day give equal strings, which drives the header
        // decision below.
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");

        String currentDate = sdf.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previousDate = "";

        // move to the previous position
        if (cursor.moveToPosition(position - 1)) {
            long millisec = cursor.getLong(cursor.getColumnIndex("date"));
            previousDate = sdf.format(millisec);
        }
        // Returns the shared cursor to the row being bound after peeking at the previous one.
        cursor.moveToPosition(position);
        // The header shows on the first row, where no previous date exists, and wherever the day
        // changes: rows at 10:00 and 09:00 on the same day give the second row no header.
        boolean dateChanged = (previousDate.equalsIgnoreCase("") != true
                && currentDate.equalsIgnoreCase(previousDate) ? false : true);

        if (dateChanged) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat headerDate = new SimpleDateFormat("dd, MMM yyyy");
            String currentCallDate = headerDate.format(date);
            String todaysDate = headerDate.format(new Date());
            // Yesterday is the day of now minus 86400000 ms, that is 24 hours.
            String yesterday = headerDate.format(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)));
            if (currentCallDate.equals(todaysDate)) {
                currentCallDate = owner.getString(R.string.today);
            }
            else if (currentCallDate.equals(yesterday)) {
                currentCallDate = owner.getString(R.string.yesterday);
            }
            holder.headerText.setText(currentCallDate);
        }
        else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        // Group rows are keyed by group id and one-to-one rows by number; the same key is looked
        // up in selectedNumbers to restore the tick.
        holder.groupId = groupID != null ? groupID : number;
        if (owner.selectedNumbers.contains(holder.groupId))
            holder.selectBox.setChecked(true);
        else
            holder.selectBox.setChecked(false);

        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

        // Types 1 and 2 show the incoming icon and 0 the outgoing one; any other value keeps the
        // icon of the reused view.
        if (messagetype == 1)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        else if (messagetype == 0)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        else if (messagetype == 2)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);

        String displayName;
        if (!numberNames.containsKey(number)) {
            displayName = ContactHelper.getContactName(owner.getActivity(), number);
            numberNames.put(number, displayName);
        }
        else
            displayName = (String) numberNames.get(number);

        // A group row shows the group name and its member count, e.g. three members give "3
        // Participants"; a known contact shows name over number; otherwise the number is shown
        // with the unknown label.
        if (groupID != null) {
            holder.nameText.setText(ContactChecker.getInstance(owner.getActivity()).getGroupName(groupID));
            holder.numberText.setText(ContactChecker.getInstance(
                    owner.getActivity()).getGroupMembers(groupID).length + " Participants");
        }
        else if (displayName != null && !displayName.equals("")) {
            holder.nameText.setText(displayName);
            holder.numberText.setText(number);
        }
        else {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.getString(R.string.unknown));
        }

        Bitmap photo;
        if (!bitmapCache.containsKey(number)) {
            photo = ContactHelper.getContactPhoto(owner.getActivity(), number);
            bitmapCache.put(number, photo);
        }
        else
            photo = (Bitmap) bitmapCache.get(number);
        // Group rows use the group icon whatever the cached photo is.
        if (groupID != null)
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        else if (photo == null)
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        else
            holder.contactImage.setImageBitmap(photo);

        holder.messageText.setText(TextFormatter.format(context, messagecontent));

        // The unread count comes per number or per group; at zero the badge is hidden.
        int unreadMessages;
        if (groupID == null)
            unreadMessages = ContactChecker.getInstance(owner.getActivity()).getUnreadMessageCount(number);
        else
            unreadMessages = ContactChecker.getInstance(owner.getActivity()).getUnreadGroupMessageCount(groupID);
        if (unreadMessages > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(unreadMessages));
        } else
            holder.unreadCount.setVisibility(View.GONE);

        // Fresh listeners are set on every bind so clicks carry this row's id, group id and number
        // rather than those of a row the view showed before.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, _id, groupID, number));
        holder.selectBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = owner.getLayoutInflater().inflate(R.layout.ims_history_items, null);
        HistoryItemHolder holder = new HistoryItemHolder();

        holder.headerText = (TextView) v.findViewById(R.id.pcl_header);
        holder.selectBox = (CheckBox) v.findViewById(R.id.item_select);
        holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        holder.messageText = (TextView) v.findViewById(R.id.pcl_duration);
        holder.unreadCount = (TextView) v.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);
        v.setTag(holder);
        return v;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

}
