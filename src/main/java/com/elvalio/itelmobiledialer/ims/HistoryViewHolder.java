/*
 * Plain holder for a conversation row's views plus the number and groupId the row was bound to;
 * unlike HistoryItemHolder it keeps both keys.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of a conversation row of ImsHistoryAdapter.
 */
final class HistoryViewHolder {
    TextView headerText, nameText, numberText, timeText, messageText, notificationText;
    CheckBox selectCheckBox;
    ImageView typeImage, contactImage;
    LinearLayout contentLayout, headerLayout;
    String number, groupId;
}
