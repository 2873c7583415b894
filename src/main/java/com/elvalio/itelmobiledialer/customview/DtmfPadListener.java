/*
 * Callback for code that must know when the DTMF pad closes.
 */
package com.elvalio.itelmobiledialer.customview;

public interface DtmfPadListener {
	void onDtmfPadClosed();
}
