/*
 * Stand-in for the phone's Contacts provider (authority com.android.contacts), which Robolectric
 * lacks: a ContentProvider over an in-memory SQLite database serving what the app asks of it:
 * contacts (all, by id, by name filter), the user's profile, data rows and phones, phone lookup by
 * number, contact photos, starred updates and the editor's inserts, updates and deletes.
 * StartApp and the tests register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts")
 * and fill it with add().
 */
package com.elvalio.itelmobiledialer;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactsProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /** Adds a contact with its name, photo (PNG or JPEG bytes, or null) and numbers; returns its id. */
    public static long add(ContentResolver resolver, String name, byte[] photo, String... numbers) {
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            addData(resolver, id, Phone.CONTENT_ITEM_TYPE, number);
        }
        if (photo != null) {
            ContentValues values = new ContentValues();
            values.put(Photo.RAW_CONTACT_ID, id);
            values.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, photo);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    private static void addData(ContentResolver resolver, long rawContactId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Each raw contact in this stub is also its own contact with the same id. Android
        // aggregates raw contacts into separate contacts.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, starred INTEGER DEFAULT 0, is_user_profile INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data4 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, r.starred AS starred, r.is_user_profile AS is_user_profile,"
                + " 'lookup' || r._id AS lookup,"
                + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
                + " CASE WHEN EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "')"
                + " THEN 'content://com.android.contacts/contacts/' || r._id || '/photo' END AS photo_uri FROM raw_contacts r");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name, c.starred, c.lookup, c.photo_id, c.photo_uri"
                + " FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data4, starred, lookup, photo_id, photo_uri"
                + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String source = "view_contacts";
        String where = "is_user_profile = 0";
        List<String> args = new ArrayList<>();
        if (path.get(0).equals("profile")) {
            where = "is_user_profile = 1";
        } else if (path.get(0).equals("phone_lookup")) {
            source = "phone_lookup";
            where = "data4 = ?";
            args.add(path.get(1).replaceAll("\\D", ""));
        } else if (path.get(0).equals("data")) {
            source = "view_data";
            where = path.size() > 1 ? "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" : "1";
        } else if (path.size() > 2 && path.get(1).equals("filter")) {
            where += " AND (display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%')";
            args.add(path.get(2));
            args.add(path.get(2));
        } else if (path.size() > 2) {
            source = "view_data";
            where = "contact_id = ? AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'";
            args.add(path.get(1));
        } else if (path.size() > 1) {
            where += " AND _id = ?";
            args.add(path.get(1));
        }
        if (selection != null) {
            where = "(" + where + ") AND (" + selection + ")";
            args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
        }
        Cursor cursor = db.query(source, projection, where, args.toArray(new String[0]), null, null,
                sortOrder == null ? null : sortOrder.replace("LOCALIZED", "NOCASE"));
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        if (uri.getLastPathSegment().equals("raw_contacts")) {
            values.put("is_user_profile", uri.getPathSegments().get(0).equals("profile") ? 1 : 0);
            id = db.insert("raw_contacts", null, values);
        } else {
            id = db.insert("data", null, normalized(values));
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(uri.getPathSegments().get(0).equals("contacts") ? "raw_contacts" : "data",
                normalized(values), selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Whatever the URI, this stub deletes only from the data table. Android's provider deletes
        // raw contacts or contacts when the URI names them.
        int count = db.delete("data", selection, selectionArgs);
        changed();
        return count;
    }

    /** Keeps data4 as the digits of data1, as lookups by number compare them. */
    private static ContentValues normalized(ContentValues values) {
        if (values.containsKey("data1")) {
            values.put("data4", String.valueOf(values.getAsString("data1")).replaceAll("\\D", ""));
        }
        return values;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    /** A contact's photo, as contacts/#/photo and contacts/#/display_photo open it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath(uri.getPathSegments().get(1))
                .appendPath("photo").build(), new String[] { Photo.PHOTO }, null, null, null);
        byte[] photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        if (photo == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            File file = File.createTempFile("photo", null, getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, whereas Android's Contacts provider gives the
        // MIME types of contacts and data rows.
        return null;
    }
}
