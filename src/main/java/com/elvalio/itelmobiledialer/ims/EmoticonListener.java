/*
 * Callback that a host activity implements to receive the index of a tapped emoticon.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Implemented by the host of EmoPadFragment.
 */
interface EmoticonListener {
    void insertEmoticon(int index);
}
