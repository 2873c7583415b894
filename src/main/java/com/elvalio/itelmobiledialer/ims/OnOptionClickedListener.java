/*
 * One-method callback through which an attachment option reaches the host; OptionClickListener
 * passes a row's position as the option.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Receives the attachment option picked in MultimediaShareFragment: 0 photo, 1 video, 2 gallery
 * image, 3 file.
 */
interface OnOptionClickedListener {
    void onAttachOptionSelected(int selectedOption);
}
