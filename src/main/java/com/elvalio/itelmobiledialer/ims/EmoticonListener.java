/*
 * Called with the position of the emoticon picked on the pad.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Receives the index in TextFormatUtils.emoticons of the emoticon picked on the pad.
 */
interface EmoticonListener {
    void onEmoticonSelected(int index);
}
