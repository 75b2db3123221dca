/*
 * Binds contact rows for a people picker from a cursor holding number, name, presencestate and
 * presencenote columns. It keeps the picked numbers in a list that survives view recycling.
 * newView inflates a row and stores its child views in a ContactViewHolder tag. bindView reads
 * that holder on each reuse, fills in the name, status note, presence icon, photo and unread
 * badge, then attaches new click and check listeners built for that row.
 * ContactCheckedChangeListener is given this adapter and the row's number, and callers read the
 * picks through getSelectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.util.TextFormatter;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

final class ContactSelectionAdapter extends CursorAdapter
{

    /**
     * The owning screen; bindView uses its imageLoader and passes it to
     * ContactChecker.getInstance.
     */
    final IMSPeopleSelectionActivity activity;
    /**
     * Numbers currently ticked, held as raw objects; bindView only reads it with contains to
     * restore each row's checkbox.
     */
    ArrayList selectedNumbers = null;

    public ContactSelectionAdapter(IMSPeopleSelectionActivity selectionActivity)
    {
        // Passes a null cursor, so the adapter shows no rows until one is supplied.
        super(selectionActivity, null, false);
        activity = selectionActivity;
        selectedNumbers = new ArrayList();
    }

    /**
     * Returns the live list itself, not a copy, so callers share later changes to it.
     */
    public final ArrayList getSelectedNumbers()
    {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        ContactViewHolder viewholder = (ContactViewHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String presencenote = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // A null or empty name falls back to the number, so a contact with no stored name shows
        // its phone number as the title.
        if (name != null && !name.equals(""))
        {
            viewholder.nameText.setText(name);
        } else
        {
            viewholder.nameText.setText(number);
        }

        viewholder.statusText.setText(TextFormatter.format(context, presencenote));

        // Presence codes map to platform icons: 1 online, 3 away, 2 busy, and any other value,
        // including 0, offline.
        if (presenceState == 1)
        {
            viewholder.presenceImage.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3)
        {
            viewholder.presenceImage.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2)
        {
            viewholder.presenceImage.setBackgroundResource(android.R.drawable.presence_busy);
        } else
        {
            viewholder.presenceImage.setBackgroundResource(android.R.drawable.presence_offline);
        }


        // A number found in the activity's static numbersToRefresh set is loaded with the flag
        // true once and then removed, so later binds of that number pass false.
        if (IMSPeopleSelectionActivity.numbersToRefresh.contains(number))
        {
            activity.imageLoader.loadImage(number, viewholder.contactImage, true);
            IMSPeopleSelectionActivity.numbersToRefresh.remove(number);
        } else
        {
            activity.imageLoader.loadImage(number, viewholder.contactImage, false);
        }

        // The unread count is looked up on every bind; the badge shows the count, for example "3",
        // and is hidden when the count is zero or below.
        int unreadcount = ContactChecker.getInstance(activity).getUnreadMessageCount(number);
        String unreadcountText = String.valueOf(unreadcount);
        if (unreadcount > 0)
        {
            viewholder.notificationText.setVisibility(View.VISIBLE);
            viewholder.notificationText.setText(unreadcountText);
        } else
        {
            viewholder.notificationText.setVisibility(View.GONE);
        }

        // A new listener on each bind ties the click to this row's holder, not the one the
        // recycled view last showed.
        View.OnClickListener contactClickListener = new ContactClickListener(this, viewholder);
        view.setOnClickListener(contactClickListener);


        // The checked state is restored from selectedNumbers because views are recycled; the
        // recycled view's old listener is dropped first so it does not act on the old number.
        viewholder.selectionCheckBox.setOnCheckedChangeListener(null);
        if (selectedNumbers.contains(number))
        {
            viewholder.selectionCheckBox.setChecked(true);
        } else
        {
            viewholder.selectionCheckBox.setChecked(false);
        }

        // This is attached only after setChecked above, so restoring the saved state does not fire
        // it.
        CompoundButton.OnCheckedChangeListener checkChangeListener = new ContactCheckedChangeListener(this, number);
        viewholder.selectionCheckBox.setOnCheckedChangeListener(checkChangeListener);


        return;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Inflated without a parent; the holder tag lets bindView skip findViewById when the view
        // is reused.
        View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.presenceImage = (ImageView) view.findViewById(R.id.state);
        holder.statusText = (TextView) view.findViewById(R.id.status);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.selectionCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
    }
}
