/*
 * Callback interface for whatever hosts both lists; RowClickListener calls it with 2 after
 * checking a favourites row.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Told by a list row which list it came from (1 contacts, 2 favourites), so the other list can drop
 * its check in two-pane mode.
 */
interface OnContactClickedListener {
	void onPageSelected(int source);
}
