/*
 * Only afterTextChanged acts: it stores the whole text in owner.filterText and restarts loader 0
 * with the fragment as its callbacks, so each edit reruns the query. The other two callbacks are
 * empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the conversation list by the search text.
 */
final class SearchTextWatcher implements TextWatcher {
    final ImsHistoryFragment owner;

    SearchTextWatcher(ImsHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.filterText = s.toString();
        owner.getLoaderManager().restartLoader(0, null, owner);
    }
}
