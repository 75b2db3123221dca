/*
 * Builds and shows an alphabetic index for a name-sorted cursor: buildSectionIndex groups
 * consecutive rows by sectionLabel, and setSectionIndex turns each group into one centered label.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Vertical letter strip of the phone book: one label per section, each in an equal slice of the height.
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The section of a name: its first letter upper-cased, or "#" when it does not start with a letter. */
	public static String sectionLabel(String name) {
		// e.g. "anna" gives "A", while "42nd" and null give "#".
		if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
			return "#";
		return name.substring(0, 1).toUpperCase();
	}

	/** Rows of Object[]{String label, Integer position of the section's first row}, in cursor order. */
	public static ArrayList buildSectionIndex(Cursor cursor, String column) {
		ArrayList<Object[]> index = new ArrayList<Object[]>();
		// The caller's cursor position is saved and restored, so an adapter sharing the cursor is
		// not moved.
		int saved = cursor.getPosition();
		int col = cursor.getColumnIndex(column);
		String last = null;
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			String label = sectionLabel(cursor.getString(col));
			// A label starts a section only when it differs from the previous row's, e.g. names
			// Anna, Alex, Bob give [A, 0] and [B, 2]. An unsorted cursor can therefore repeat a
			// label.
			if (!label.equals(last))
				index.add(new Object[] { label, Integer.valueOf(cursor.getPosition()) });
			last = label;
		}
		cursor.moveToPosition(saved);
		return index;
	}

	public void setSectionIndex(ArrayList sectionIndex) {
		removeAllViews();
		for (Object row : sectionIndex) {
			TextView label = new TextView(getContext());
			label.setText((String) ((Object[]) row)[0]);
			label.setGravity(Gravity.CENTER);
			// A height of 0 with weight 1 splits the strip evenly among the labels.
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
