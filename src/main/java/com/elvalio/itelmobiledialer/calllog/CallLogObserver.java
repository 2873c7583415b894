/*
 * Reacts to each change in the system call log, but only while DialerService.callThroughActive is
 * set. It looks for outgoing calls dated at or after the time saved in CallThroughState, newest
 * first, and takes the first match as the call-through call. It clears the flag, then records the
 * saved number and type with the system's date and duration through CallLogManager.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.database.CallThroughState;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Watches the phone's call log for the call-through call that the service handed to the dialer,
 * and records it, with the phone's duration in seconds, in the app's call log.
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
        if (!DialerService.callThroughActive) {
            return;
        }
        Cursor cursor = this.service.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.DATE, CallLog.Calls.DURATION },
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.DATE + " >= ?",
                new String[] { String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(this.callThroughState.time) },
                CallLog.Calls.DATE + " DESC");
        if (cursor.moveToFirst()) {
            // Cleared before the insert, so later changes to the log do not record the same call
            // again.
            DialerService.callThroughActive = false;
            CallLogManager.getInstance(this.service).insertCallLog(this.callThroughState.number,
                    cursor.getLong(0), cursor.getLong(1), this.callThroughState.type);
        }
        cursor.close();
    }
}
