package com.elvalio.itelmobiledialer.calllog;

import android.database.ContentObserver;
import android.os.Handler;

import com.elvalio.itelmobiledialer.database.CallThroughState;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Watches the phone's call log for the call-through call that the service handed to the dialer.
 */
public final class CallLogObserver extends ContentObserver {
    final DialerService service;
    final CallThroughState callThroughState;

    public CallLogObserver(Handler handler, DialerService service, CallThroughState callThroughState) {
        super(handler);
        this.service = service;
        this.callThroughState = callThroughState;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // GAP: calls
    }
}
