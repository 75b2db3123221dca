/*
 * Opens an attachment from its stored path when a view is clicked: an existing file goes to
 * MessageAdapter.openFile, a missing one shows a short file-does-not-exist toast, and a null path
 * does nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;

final class AttachmentOpenListener implements View.OnClickListener {
    final MessageAdapter host;
    final String path;

    AttachmentOpenListener(MessageAdapter host, String path) {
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
