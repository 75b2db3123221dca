/*
 * Plain holder for a member row's text and images and its call, video call, add-contact and remove
 * buttons.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a member row.
 */
final class GroupMemberViewHolder {
    TextView nameText, statusText;
    ImageView presenceIcon, contactImage;
    ImageButton callButton, videoCallButton, addContactButton, removeButton;
}
