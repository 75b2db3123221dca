/*
 * Grid item handler that passes the tapped position to the hosting activity as an emoticon index.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.AdapterView;

/**
 * Inserts the tapped emoticon into the host's input.
 */
final class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
    final EmoPadFragment fragment;

    EmoticonItemClickListener(EmoPadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement EmoticonListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((EmoticonListener) fragment.getActivity()).insertEmoticon(position);
    }
}
