/*
 * Keeps the SQLite tables for calls, one-to-one messages, group messages, groups and presence
 * behind one helper shared through getInstance. Call-row writes notify CALL_LOG_URI, and message
 * and presence writes notify HISTORY_URI through the content resolver, so observing lists reload.
 * Single-value lookups go through value(), which closes its own cursor, while every method
 * returning a Cursor leaves closing it to the caller. One-to-one and group messages live in
 * separate tables, and most message methods pick a table by a boolean flag or by whether a group
 * id is empty.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own database: call log, chat messages, groups and presence.
 */
public final class CallLogManager extends SQLiteOpenHelper {
	/**
	 * The one shared helper, created lazily by getInstance.
	 */
	private static CallLogManager instance;
	/**
	 * Notified when call-log rows change; the call-log lists reload on it.
	 */
	public static final Uri CALL_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
	/**
	 * The application context, used for change notifications and for reading preferences.
	 */
	private final Context context;

	private CallLogManager(Context context) {
		// The file is MobileDialer.db at schema version 1, so onUpgrade is never called for a
		// database this code created.
		super(context, "MobileDialer.db", null, 1);
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot build two helpers; keeping the application context means
	 * no activity is held by the static instance.
	 */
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
		// count becomes the LIMIT. For example, getCallLogs(20, true) gives the 20 newest rows of
		// type 2.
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
		// Notified after the row is written, so a reloading list already sees it.
		context.getContentResolver().notifyChange(CALL_LOG_URI, null);
	}

	/**
	 * Every call-row deletion goes through here, so each one sends exactly one CALL_LOG_URI
	 * notification.
	 */
	private void deleteCalls(String where, String[] args) {
		getWritableDatabase().delete("calllog", where, args);
		context.getContentResolver().notifyChange(CALL_LOG_URI, null);
	}

	public void deleteAllCallLogs() {
		deleteCalls(null, null);
	}

	public void deleteAllCallHistory() {
		// Removes only rows of type 2 (missed); other call types stay.
		deleteCalls("type = 2", null);
	}

	/**
	 * ids: comma-separated row ids.
	 */
	public void deleteCallLogs(String ids) {
		// For example, "3,7,9" gives three arguments and the clause "_id IN (?,?,?)", so every id
		// is bound rather than pasted into the SQL.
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
		// A null search becomes "%%", which matches any non-null value. A % or _ inside the search
		// still acts as a LIKE wildcard.
		String like = "%" + (search == null ? "" : search) + "%";
		// ?1 is bound once and used in both branches. In each branch, SQLite takes the bare
		// columns from the row holding MAX(date), so _id, content and status belong to the latest
		// message of that number or group. ORDER BY and LIMIT ?2 apply to the combined union, not
		// to each branch separately.
		return getReadableDatabase().rawQuery("SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, deliverystatus, NULL AS groupid"
				+ " FROM messages WHERE number LIKE ?1 OR messagecontent LIKE ?1 GROUP BY number"
				+ " UNION ALL SELECT m._id, m.number, messagecontent, messagetype, MAX(date), deliverystatus, m.groupid"
				+ " FROM groupmessages m LEFT JOIN groups g ON g.groupid = m.groupid"
				+ " WHERE groupname LIKE ?1 OR messagecontent LIKE ?1 GROUP BY m.groupid ORDER BY date DESC LIMIT ?2",
				new String[] { like, String.valueOf(limit) });
	}

	public void clearAllHistory() {
		// Empties both message tables. Groups and presence rows stay.
		getWritableDatabase().delete("messages", null, null);
		getWritableDatabase().delete("groupmessages", null, null);
	}

	/**
	 * ids: comma-separated conversation ids, a group's id or the number of a one-to-one chat.
	 */
	public void deleteHistory(String ids) {
		String[] args = ids.split(",");
		// The same ids are matched against number in messages and against groupid in
		// groupmessages. For example, "5551234,g1" removes the one-to-one chat with 5551234 and
		// the group g1.
		String in = " IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
		getWritableDatabase().delete("messages", "number" + in, args);
		getWritableDatabase().delete("groupmessages", "groupid" + in, args);
	}

	public int getUnreadCount(String number) {
		// Unread means readstatus 0. queryNumEntries returns a long, which is cast down.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "messages", "number = ? AND readstatus = 0", new String[] { number });
	}

	public int getGroupUnreadCount(String groupId) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "groupmessages", "groupid = ? AND readstatus = 0", new String[] { groupId });
	}

	/**
	 * The first row's column, or null without a row.
	 */
	private String value(String table, String column, String key, String arg) {
		// The column and key names are joined into the SQL, so callers pass fixed names; only arg
		// is bound.
		Cursor c = getReadableDatabase().query(table, new String[] { column }, key + " = ?", new String[] { arg }, null, null, null);
		try {
			// Only the first row counts. The keys used here are UNIQUE columns, so at most one row
			// matches.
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
		// For example, "111;222" gives {"111", "222"}, while a missing group or empty members
		// gives an empty array.
		return TextUtils.isEmpty(members) ? new String[0] : members.split(";");
	}

	/**
	 * 1 while the number is available, busy or away.
	 */
	public int getOnlineStatus(String number) {
		int state = getPresenceStatus(number);
		// States 1 to 3 give 1, while 4 (offline) and 0 (no presence row) give 0.
		return state >= 1 && state <= 3 ? 1 : 0;
	}

	/**
	 * The number's presencestate, 0 for a number without presence or none (a group chat).
	 */
	public int getPresenceStatus(String number) {
		// A null number returns 0 without a query.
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
		// Sorted by number; the caller must close the cursor.
		return getReadableDatabase().query("presence", new String[] { "_id", "number", "presencestate", "presencenote" }, null, null, null, null, "number");
	}

	/**
	 * Keeps a presence row for the number; the row's state stays until the switch reports one.
	 */
	public void addContact(String number) {
		// The UNIQUE number makes an existing row stay as it is. A new row starts with state 4, an
		// empty note and an empty hash.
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
		// A number without a presence row updates nothing, yet the notification below is still
		// sent.
		getWritableDatabase().update("presence", values, "number = ?", new String[] { number });
		context.getContentResolver().notifyChange(HISTORY_URI, null);
	}

	/**
	 * Digits only, as FileUtils.normalizeNumber gives them for the user's own number; null stays
	 * null.
	 */
	public String formatNumber(String number) {
		// The user's own number comes from the "MobileDialer" preferences under "username", or ""
		// when it is missing.
		return number == null ? null : FileUtils.normalizeNumber(number,
				context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", ""));
	}

	private void messagesChanged() {
		context.getContentResolver().notifyChange(HISTORY_URI, null);
	}

	private static String messageTable(String groupId) {
		// A null or empty group id selects the one-to-one table.
		return TextUtils.isEmpty(groupId) ? "messages" : "groupmessages";
	}

	private void insert(String table, MessageRecord record) {
		ContentValues values = new ContentValues();
		values.put("number", record.number);
		values.put("messagecontent", record.content);
		values.put("messagetype", record.direction);
		values.put("date", record.time);
		values.put("readstatus", record.read);
		values.put("deliverystatus", record.status);
		values.put("callerid", record.callId);
		// Only groupmessages has a groupid column, so the group id is added for that table alone.
		if (table.equals("groupmessages")) {
			values.put("groupid", record.groupId);
		}
		getWritableDatabase().insert(table, null, values);
		// Each insert notifies HISTORY_URI.
		messagesChanged();
	}

	public void insertMessage(MessageRecord record) {
		insert("messages", record);
	}

	public void insertGroupMessage(MessageRecord record) {
		insert("groupmessages", record);
	}

	public void updateMessageStatus(String callId, int status, String groupId) {
		ContentValues values = new ContentValues();
		values.put("deliverystatus", status);
		// Every row carrying that callerid in the chosen table gets the new status.
		getWritableDatabase().update(messageTable(groupId), values, "callerid = ?", new String[] { callId });
		messagesChanged();
	}

	public void deleteMessage(String content, long time) {
		// A message is found by its text and time together, so two messages with the same text and
		// time are removed together.
		getWritableDatabase().delete("messages", "messagecontent = ? AND date = ?", new String[] { content, String.valueOf(time) });
		messagesChanged();
	}

	public void deleteGroupMessage(String groupId, long time) {
		// Removes every message of the group stamped with that time.
		getWritableDatabase().delete("groupmessages", "groupid = ? AND date = ?", new String[] { groupId, String.valueOf(time) });
		messagesChanged();
	}

	/**
	 * The messages of a chat, oldest first: columns _id, number, messagecontent, messagetype, date
	 * and deliverystatus. key is the group's id for a group, else the number.
	 */
	public Cursor getMessages(String key, boolean group) {
		// Rows with equal dates fall back to _id, which AUTOINCREMENT makes grow with each insert,
		// so ties keep insertion order.
		return getReadableDatabase().query(group ? "groupmessages" : "messages",
				new String[] { "_id", "number", "messagecontent", "messagetype", "date", "deliverystatus" },
				(group ? "groupid" : "number") + " = ?", new String[] { key }, null, null, "date, _id");
	}

	public void markRead(String key, boolean group) {
		ContentValues values = new ContentValues();
		values.put("readstatus", 1);
		// HISTORY_URI is notified only when some row actually changed, so marking an already-read
		// chat causes no reload.
		if (getWritableDatabase().update(group ? "groupmessages" : "messages", values,
				(group ? "groupid" : "number") + " = ? AND readstatus = 0", new String[] { key }) > 0) {
			messagesChanged();
		}
	}

	/**
	 * The sent one-to-one messages that the switch could not deliver: columns date, messagecontent
	 * and callerid.
	 */
	public Cursor getFailedMessages(String number) {
		// Messagetype 0 (sent) with deliverystatus 404 (failed), oldest first.
		return getReadableDatabase().query("messages", new String[] { "date", "messagecontent", "callerid" },
				"number = ? AND messagetype = 0 AND deliverystatus = 404", new String[] { number }, null, null, "date");
	}

	public List<String> getFailedNumbers() {
		List<String> numbers = new ArrayList<String>();
		// DISTINCT gives each number with failed sent messages once. The cursor is closed after
		// the loop.
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT number FROM messages WHERE messagetype = 0 AND deliverystatus = 404", null);
		while (c.moveToNext()) {
			numbers.add(c.getString(0));
		}
		c.close();
		return numbers;
	}

	public boolean groupExists(String groupId) {
		// True when at least one groups row has this id.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "groups", "groupid = ?", new String[] { groupId }) > 0;
	}

	public void insertGroup(String groupId, String groupName, String members, int status) {
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		values.put("members", members);
		values.put("status", status);
		// Because groupid is UNIQUE, CONFLICT_REPLACE deletes an existing row and inserts a fresh
		// one, so createtime, which is not set here, ends up null.
		getWritableDatabase().insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateGroup(String groupId, String groupName, String members, int createTime, int status) {
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("groupname", groupName);
		values.put("members", members);
		values.put("createtime", createTime);
		values.put("status", status);
		// Same replace as insertGroup, but createtime is written too.
		getWritableDatabase().insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * A line of the group's chat that tells what happened to the group.
	 */
	public void insertGroupEvent(String callId, String groupId, String text) {
		MessageRecord record = new MessageRecord();
		record.content = text;
		record.number = "";
		record.time = System.currentTimeMillis();
		// Direction 2 marks a group event. Read 1 keeps it out of unread counts, and status 200
		// shows it as delivered.
		record.direction = 2;
		record.read = 1;
		record.status = 200;
		record.callId = callId;
		record.groupId = groupId;
		insertGroupMessage(record);
	}

	/**
	 * Members may add and remove people, as they may stay.
	 */
	public int getGroupAddPermission(String groupId) {
		// Returns the membership status unchanged: 1 while the user is a member, else 0.
		return getGroupMembershipStatus(groupId);
	}

	/**
	 * The group's status: 1 while the user is a member, else 0.
	 */
	public int getGroupMembershipStatus(String groupId) {
		String status = value("groups", "status", "groupid", groupId);
		// A missing group returns 0.
		return status == null ? 0 : Integer.parseInt(status);
	}
}
