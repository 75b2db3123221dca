/*
 * Cursor adapter for the chat's message list. bindView copies each row into a new MessageEntry and
 * sets the row's alignment, sender, time and state text. It then shows either formatted text or a
 * file thumbnail, and attaches a long-press listener holding that entry. It uses the activity's
 * nameCache, imageLoader and filePlaceholder.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.TextFormatter;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The chat's messages: outgoing on the right with their delivery state, incoming on the left (with the
 * sender in groups), group notices centred; "[file]:" rows show a thumbnail that opens the file.
 */
final class MessageAdapter extends CursorAdapter {
    final SendMessageActivity activity;
    public Context context;

    MessageAdapter(SendMessageActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new entry on each bind means each long-press listener keeps the values of its bound
        // row, even after the view is reused.
        MessageEntry entry = new MessageEntry();
        entry.id = cursor.getLong(cursor.getColumnIndex("_id"));
        entry.number = cursor.getString(cursor.getColumnIndex("number"));
        entry.groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        entry.text = cursor.getString(cursor.getColumnIndex("messagecontent"));
        // The direction sets the layout: 0 is right-aligned and outgoing, 1 is left-aligned and
        // incoming, and any other value is centred.
        entry.direction = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

        ((LinearLayout) view).setGravity(entry.direction == 0 ? Gravity.RIGHT
                : entry.direction == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
        TextView sender = (TextView) view.findViewById(R.id.message_sender);
        // Falls back to the raw number when nameCache has no name for it.
        Object name = activity.nameCache.get(entry.number);
        sender.setText(name != null ? name.toString() : entry.number);
        // The info line that follows shows only the time for non-outgoing rows; outgoing rows also
        // get delivered, failed or sending for status 200, 404 or any other value.
        sender.setVisibility(entry.groupId != null && entry.direction == 1 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.message_info)).setText(entry.direction != 0 ? time
                : time + "  " + context.getString(status == 200 ? R.string.ims_delivered
                : status == 404 ? R.string.ims_failed : R.string.ims_sending));

        TextView text = (TextView) view.findViewById(R.id.message_text);
        ImageView thumb = (ImageView) view.findViewById(R.id.message_thumb);
        // The text after "[file]:" is the path, so "[file]:/x/a.jpg" shows "a.jpg" with an image
        // thumbnail.
        if (entry.text != null && entry.text.startsWith("[file]:")) {
            entry.path = entry.text.substring(7);
            // The info line set earlier is replaced with the transfer state from fileState.
            text.setText(new File(entry.path).getName());
            ((TextView) view.findViewById(R.id.message_info)).setText(time + "  " + context.getString(fileState(entry.direction, status)));
            String type = mimeType(entry.path);
            if (type.startsWith("image/") || type.startsWith("video/")) {
                activity.imageLoader.loadImage(entry.path, thumb);
            } else {
                thumb.setImageBitmap(activity.filePlaceholder);
            }
            thumb.setVisibility(View.VISIBLE);
            thumb.setOnClickListener(new AttachmentOpenListener(this, entry.path));
        } else {
            // Plain text goes through TextFormatter, and the thumbnail is hidden in case a reused
            // file row left it showing.
            text.setText(TextFormatter.format(context, entry.text));
            thumb.setVisibility(View.GONE);
        }
        view.setOnLongClickListener(new MessageLongClickListener(activity, entry));
    }

    /** A file row's transfer state: 200 done, 404 failed, else (-1 sending, 1000 receiving) ongoing. */
    static int fileState(int direction, int status) {
        // Direction 0 takes the sending strings and every other direction takes the receiving
        // strings; for example, direction 1 with status 404 gives ft_receiving_failed.
        if (direction == 0) {
            return status == 200 ? R.string.ft_sending_successful : status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing;
        }
        return status == 200 ? R.string.ft_receiving_sucessful : status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing;
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase());
        return type == null ? "*/*" : type;
    }

    void openFile(File file) {
        // NEW_TASK lets this start from any Context stored in the public context field, not only
        // from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType(file.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
