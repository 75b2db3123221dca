/*
 * Lets the attachment fragments report choices back to their host without knowing its class.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Implemented by the host of MultimediaShareFragment (type 0 photo, 1 video, 2 gallery, 3 file, 4 none)
 * and AudioRecorderFragment (a recorded file's path).
 */
interface AttachmentListener {
    void onAttachmentTypeSelected(int type);

    void onAudioFileReady(String path);
}
