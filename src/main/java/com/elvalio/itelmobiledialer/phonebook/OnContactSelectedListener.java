/*
 * Callback through which a list row hands a chosen contact to its host; RowClickListener fills
 * only name and _id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Host callback that opens a contact. The bundle holds "name", "_id" (long) and optionally "lookup".
 */
interface OnContactSelectedListener {
	void showDetails(Bundle details);
}
