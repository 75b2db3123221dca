/*
 * Click handler for an attachment preview: a null path is ignored, an existing file at the path is
 * passed to MessageAdapter.openFile, and otherwise a short toast reports that the file does not
 * exist.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;

final class AttachmentPreviewListener implements View.OnClickListener {
    final MessageAdapter host;
    final String path;

    AttachmentPreviewListener(MessageAdapter host, String path) {
        this.host = host;
        this.path = path;
    }

    @Override
    public final void onClick(View v) {
        if (path != null) {
            File toOpen = new File(path);
            if (toOpen.exists()) {
                host.openFile(toOpen);
            } else
                Toast.makeText(host.context.getApplicationContext(),
                        R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
