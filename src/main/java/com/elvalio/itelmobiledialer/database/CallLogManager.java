package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;

/**
 * The app's own database: call log, chat messages, groups and presence.
 */
public final class CallLogManager extends SQLiteOpenHelper {
	private static CallLogManager instance;
	/**
	 * Notified when call-log rows change; the call-log lists reload on it.
	 */
	public static final Uri CALL_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
	private final Context context;

	private CallLogManager(Context context) {
		super(context, "MobileDialer.db", null, 1);
		this.context = context;
	}

	public static synchronized CallLogManager getInstance(Context context) {
		if (instance == null) {
			instance = new CallLogManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// type: 0 outgoing, 1 incoming, 2 missed, 3 call-through; date in ms; duration in ms, in
		// seconds for call-through
		db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, presencestate INTEGER DEFAULT 0, presencenote TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The newest count calls, or the newest count missed calls.
	 */
	public Cursor getCallLogs(int count, boolean missedOnly) {
		return getReadableDatabase().query("calllog", null, missedOnly ? "type = 2" : null, null, null, null,
				"date DESC", String.valueOf(count));
	}

	/**
	 * Records a call: date in ms; duration in ms, in seconds for call-through (type 3).
	 */
	public void insertCallLog(String number, long date, long duration, int type) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", date);
		values.put("duration", duration);
		values.put("type", type);
		getWritableDatabase().insert("calllog", null, values);
		context.getContentResolver().notifyChange(CALL_LOG_URI, null);
	}

	private void deleteCalls(String where, String[] args) {
		getWritableDatabase().delete("calllog", where, args);
		context.getContentResolver().notifyChange(CALL_LOG_URI, null);
	}

	public void deleteAllCallLogs() {
		deleteCalls(null, null);
	}

	public void deleteAllCallHistory() {
		deleteCalls("type = 2", null);
	}

	/**
	 * ids: comma-separated row ids.
	 */
	public void deleteCallLogs(String ids) {
		String[] args = ids.split(",");
		deleteCalls("_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
	}

	public void clearAllHistory() {
		// GAP: ims
	}

	/**
	 * ids: comma-separated conversation ids.
	 */
	public void deleteHistory(String ids) {
		// GAP: ims
	}

	public int getUnreadCount(String number) {
		return 0; // GAP: ims
	}

	public int getGroupUnreadCount(String groupId) {
		return 0; // GAP: ims
	}

	public String getGroupName(String groupId) {
		return null; // GAP: ims
	}

	public String[] getGroupMembers(String groupId) {
		return new String[0]; // GAP: ims
	}

	public int getOnlineStatus(String number) {
		return 0; // GAP: ims
	}

	public int getPresenceStatus(String number) {
		return 0; // GAP: ims
	}

	public String getProfilePicHash(String number) {
		return null; // GAP: ims
	}

	/**
	 * Keeps a presence row for the number; the row's state stays until the switch reports one.
	 */
	public void addContact(String number) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO presence (number) VALUES (?)", new Object[] { number });
	}

	/**
	 * Rows with columns _id, number, presencestate and presencenote.
	 */
	public Cursor getPresence() {
		return getReadableDatabase().rawQuery("SELECT _id, number, presencestate, presencenote FROM presence", null);
	}

	public String formatNumber(String number) {
		return number; // GAP: chat
	}

	public void insertMessage(MessageRecord record) {
		// GAP: chat
	}

	public void insertGroupMessage(MessageRecord record) {
		// GAP: chat
	}

	public void updateMessageStatus(String callId, int status, String groupId) {
		// GAP: chat
	}

	public void deleteMessage(String content, long time) {
		// GAP: chat
	}

	public void deleteGroupMessage(String groupId, long time) {
		// GAP: chat
	}

	/**
	 * Rows with columns date, messagecontent and callerid.
	 */
	public Cursor getFailedMessages(String number) {
		return null; // GAP: chat
	}

	public boolean groupExists(String groupId) {
		return false; // GAP: chat
	}

	public void insertGroup(String groupId, String groupName, String members, int status) {
		// GAP: chat
	}

	public void updateGroup(String groupId, String groupName, String members, int createTime, int status) {
		// GAP: chat
	}

	public void insertGroupEvent(String callId, String groupId, String text) {
		// GAP: chat
	}

	public int getGroupAddPermission(String groupId) {
		return 0; // GAP: chat
	}

	public int getGroupMembershipStatus(String groupId) {
		return 0; // GAP: chat
	}
}
