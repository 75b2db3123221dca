/*
 * One listener per row keeps the row's position from when it was built. A click passes through the
 * adapter's owner to its listener's onAttachmentTypeSelected, so row order must match the
 * attachment type numbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Hands the tapped option's position, which is its attachment type, to the host activity.
 */
final class ShareOptionClickListener implements View.OnClickListener {
    final MultimediaShareAdapter owner;
    final int position;

    ShareOptionClickListener(MultimediaShareAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.owner.listener.onAttachmentTypeSelected(position);
    }
}
