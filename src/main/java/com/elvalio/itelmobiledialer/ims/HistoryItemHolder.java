/*
 * Holder for a conversation row's views. ItemCheckedChangeListener finds it as a row's tag and
 * uses its groupId as the selection key.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of a conversation row; groupId is the row's selection key.
 */
final class HistoryItemHolder {
    TextView headerText, nameText, numberText, timeText, messageText, unreadCount;
    CheckBox selectBox;
    ImageView typeIcon, contactImage;
    LinearLayout contentLayout, headerLayout;
    String groupId;
}
