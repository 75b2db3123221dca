/*
 * Caches the four views of one phonebook_contact_row, so binding does not have to look them up
 * again.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one phonebook_contact_row.
 */
final class ContactRowHolder {
	TextView nameView;
	TextView header;
	ImageView callFreeIcon;
	ImageView contactImage;
}
