/*
 * Plain holder for a picker row's text, image and check box views, which other code fills and
 * reads.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a person row of the picker.
 */
final class ContactViewHolder {
    TextView nameText, statusText, notificationText;
    ImageView presenceImage, contactImage;
    CheckBox selectionCheckBox;
}
