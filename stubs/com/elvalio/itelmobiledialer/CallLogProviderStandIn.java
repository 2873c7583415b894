/*
 * Stand-in for the phone's Call Log provider (authority call_log), which Robolectric lacks: a
 * ContentProvider over an in-memory SQLite table of the phone's calls (number, date in ms,
 * duration in seconds, type), as the phone's dialer writes them after each call. StartApp and
 * the tests register it with
 * Robolectric.setupContentProvider(CallLogProviderStandIn.class, "call_log");
 * a test writes the row that the phone's dialer leaves.
 */
package com.elvalio.itelmobiledialer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class CallLogProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike insert here, update and delete in this stub send no change notification.
        return db.update("calls", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, whereas Android's Call Log provider gives the
        // MIME types of its calls.
        return null;
    }
}
