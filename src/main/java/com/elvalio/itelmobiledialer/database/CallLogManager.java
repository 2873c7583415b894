package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
		// messagetype: 0 sent, 1 received, 2 group event; readstatus 0 unread; deliverystatus 200
		// delivered, 404 failed, 1000 file transfer ongoing
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, readstatus INTEGER, deliverystatus INTEGER, callerid TEXT)");
		// number is the sender
		db.execSQL("CREATE TABLE groupmessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, number TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, readstatus INTEGER, deliverystatus INTEGER, callerid TEXT)");
		// members: numbers joined by ';'
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, groupname TEXT, members TEXT, createtime INTEGER, status INTEGER)");
		// presencestate: 1 available, 2 busy, 3 away, 4 offline
		db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, presencestate INTEGER DEFAULT 4, presencenote TEXT DEFAULT '', profilepichash TEXT DEFAULT '')");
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

	/**
	 * Notified when conversations change; the messaging history reloads on it.
	 */
	public static final Uri HISTORY_URI = Uri.parse("content://com.elvalio.itelmobiledialer/history");

	/**
	 * The last message of each conversation and group, newest first: columns _id, number,
	 * messagecontent, messagetype, date, deliverystatus and groupid (null outside a group). Only
	 * conversations with a message, number or group name like search take part.
	 */
	public Cursor getHistory(String search, int limit) {
		String like = "%" + (search == null ? "" : search) + "%";
		return getReadableDatabase().rawQuery("SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, deliverystatus, NULL AS groupid"
				+ " FROM messages WHERE number LIKE ?1 OR messagecontent LIKE ?1 GROUP BY number"
				+ " UNION ALL SELECT m._id, m.number, messagecontent, messagetype, MAX(date), deliverystatus, m.groupid"
				+ " FROM groupmessages m LEFT JOIN groups g ON g.groupid = m.groupid"
				+ " WHERE groupname LIKE ?1 OR messagecontent LIKE ?1 GROUP BY m.groupid ORDER BY date DESC LIMIT ?2",
				new String[] { like, String.valueOf(limit) });
	}

	public void clearAllHistory() {
		getWritableDatabase().delete("messages", null, null);
		getWritableDatabase().delete("groupmessages", null, null);
	}

	/**
	 * ids: comma-separated conversation ids, a group's id or the number of a one-to-one chat.
	 */
	public void deleteHistory(String ids) {
		String[] args = ids.split(",");
		String in = " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
		getWritableDatabase().delete("messages", "number" + in, args);
		getWritableDatabase().delete("groupmessages", "groupid" + in, args);
	}

	public int getUnreadCount(String number) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "messages", "number = ? AND readstatus = 0", new String[] { number });
	}

	public int getGroupUnreadCount(String groupId) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "groupmessages", "groupid = ? AND readstatus = 0", new String[] { groupId });
	}

	/**
	 * The first row's column, or null without a row.
	 */
	private String value(String table, String column, String key, String arg) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, key + " = ?", new String[] { arg }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public String getGroupName(String groupId) {
		return value("groups", "groupname", "groupid", groupId);
	}

	public String[] getGroupMembers(String groupId) {
		String members = value("groups", "members", "groupid", groupId);
		return TextUtils.isEmpty(members) ? new String[0] : members.split(";");
	}

	/**
	 * 1 while the number is available, busy or away.
	 */
	public int getOnlineStatus(String number) {
		int state = getPresenceStatus(number);
		return state >= 1 && state <= 3 ? 1 : 0;
	}

	/**
	 * The number's presencestate, 0 for a number without presence or none (a group chat).
	 */
	public int getPresenceStatus(String number) {
		String state = number == null ? null : value("presence", "presencestate", "number", number);
		return state == null ? 0 : Integer.parseInt(state);
	}

	public String getProfilePicHash(String number) {
		return value("presence", "profilepichash", "number", number);
	}

	/**
	 * Columns _id, number, presencestate and presencenote of every number with presence.
	 */
	public Cursor getPresenceList() {
		return getReadableDatabase().query("presence", new String[] { "_id", "number", "presencestate", "presencenote" }, null, null, null, null, "number");
	}

	/**
	 * Keeps a presence row for the number; the row's state stays until the switch reports one.
	 */
	public void addContact(String number) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO presence (number) VALUES (?)", new Object[] { number });
	}

	/**
	 * Keeps what the switch reports of a contact; the messaging history reloads.
	 */
	public void updatePresence(String number, int state, String note, String profilePicHash) {
		ContentValues values = new ContentValues();
		values.put("presencestate", state);
		values.put("presencenote", note);
		values.put("profilepichash", profilePicHash);
		getWritableDatabase().update("presence", values, "number = ?", new String[] { number });
		context.getContentResolver().notifyChange(HISTORY_URI, null);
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
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		values.put("members", members);
		values.put("status", status);
		getWritableDatabase().insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
