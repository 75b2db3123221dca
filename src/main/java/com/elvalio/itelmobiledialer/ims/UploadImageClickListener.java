/*
 * Forwards a tap to the static StatusChangeFragment.openImageChooser, passing the fragment this
 * listener was built with.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class UploadImageClickListener implements View.OnClickListener {
    final StatusChangeFragment fragment;

    UploadImageClickListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StatusChangeFragment.openImageChooser(fragment);
    }
}
