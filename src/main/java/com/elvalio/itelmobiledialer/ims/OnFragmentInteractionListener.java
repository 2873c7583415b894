/*
 * One-method callback from the sound recorder fragment to its host.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Receives the path of each recording that SoundRecorderFragment keeps.
 */
interface OnFragmentInteractionListener {
    void onRecordingFinished(String path);
}
