/*
 * One SQLite helper backs the chat, group and presence features. Every write passes its row count
 * to changed(), which notifies CHANGED, and every public Cursor is registered on CHANGED through
 * watched(), so open cursors and loaders see each write. A conversation key is a group id for
 * group chats and a number for one-to-one chats, where groupid is NULL. A contacts row is created
 * by addContact the first time a number gets presence or a picture hash.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's one database: chat messages, groups, and contacts with their presence.
 * messagetype: 0 out, 1 in, 2 group notice. deliverystatus: -1 pending, 200 ok, 404 failed.
 * Group admin/active: 1 = admin, 1 = member.
 */
public class ContactChecker extends SQLiteOpenHelper {
    /** Cursors of this class are told of every change through this uri (loaders reload on it). */
    public static final Uri CHANGED = Uri.parse("content://com.elvalio.itelmobiledialer.chat");
    /**
     * Guarded by the ContactChecker class lock in both getInstance and release.
     */
    private static ContactChecker instance;
    private final Context app;

    private ContactChecker(Context app) {
        // onUpgrade is empty, so the tables in onCreate exist only in a database created from
        // scratch; an existing dialer.db is opened as it is.
        super(app, "dialer.db", null, 1);
        this.app = app;
    }

    public static synchronized ContactChecker getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is held, so an activity passed in is never kept by the
        // singleton; a different application context replaces the instance.
        if (instance == null || instance.app != app) {
            instance = new ContactChecker(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT,"
                + " messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER,"
                + " read INTEGER DEFAULT 0, callerid TEXT)");
        db.execSQL("CREATE TABLE chatgroups (groupid TEXT PRIMARY KEY, name TEXT, members TEXT, admin INTEGER, active INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT,"
                + " presencestate INTEGER DEFAULT 0, presencenote TEXT, pichash TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void release() {
        synchronized (ContactChecker.class) {
            // The singleton is cleared only if it is still this helper, so releasing a replaced
            // instance leaves the current one alone; the next getInstance opens a fresh helper.
            if (instance == this) {
                instance = null;
            }
        }
        close();
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper creates the database on first use and keeps it open, so repeated calls
        // return the same connection.
        return getWritableDatabase();
    }

    private void changed(int rows) {
        // Notifying only when rows changed keeps no-op updates and failed inserts from making
        // cursors requery.
        if (rows > 0) {
            app.getContentResolver().notifyChange(CHANGED, null);
        }
    }

    private Cursor watched(Cursor c) {
        c.setNotificationUri(app.getContentResolver(), CHANGED);
        return c;
    }

    private long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    private String string(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Gives the first column of the first row, or null when there is no row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /* Numbers */

    public String formatNumber(String number) {
        // Strips whitespace, hyphens, parentheses and dots but keeps the plus, e.g. "+1 (234)
        // 567-890" becomes "+1234567890".
        return number == null ? null : number.replaceAll("[\\s\\-().]", "");
    }

    /* Messages */

    public void addMessage(MessageItem item) {
        // A null groupid marks a one-to-one message; every query below tells the two kinds apart
        // by it.
        insertMessage(item.user, null, item.content, item.direction, item.time, item.status, item.read, item.callId);
    }

    public void addGroupMessage(MessageItem item) {
        insertMessage(item.user, item.groupId, item.content, item.direction, item.time, item.status, item.read, item.callId);
    }

    public void addGroupNotice(String time, String groupId, String text) {
        long date;
        try {
            // time is read as epoch milliseconds, and text that does not parse falls back to now.
            // The notice is stored as type 2 with status 200, already read, and with an empty
            // number.
            date = Long.parseLong(time);
        } catch (NumberFormatException e) {
            date = System.currentTimeMillis();
        }
        insertMessage("", groupId, text, 2, date, 200, 1, null);
    }

    private void insertMessage(String number, String groupId, String content, int type, long date, int status,
                               int read, String callId) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("groupid", groupId);
        v.put("messagecontent", content);
        v.put("messagetype", type);
        v.put("date", date);
        v.put("deliverystatus", status);
        v.put("read", read);
        v.put("callerid", callId);
        // insert returns -1 on failure, which counts as no row changed.
        changed(db().insert("messages", null, v) < 0 ? 0 : 1);
    }

    public void updateMessageStatus(String callId, int status) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", status);
        // Every message carrying this callerid gets the new status.
        changed(db().update("messages", v, "callerid = ?", new String[]{callId}));
    }

    /** The latest `limit` messages of a group (groupId not null) or a number, oldest first. */
    public Cursor getMessages(String number, String groupId, int limit) {
        // The inner query takes the newest `limit` rows, with _id breaking date ties, and the
        // outer query reverses them. e.g. dates 1, 2, 3 with limit 2 give 3, 2 inside, then 2, 3.
        // String.valueOf keeps a null from being bound, which rawQuery rejects.
        String where = groupId != null ? "groupid = ?" : "groupid IS NULL AND number = ?";
        return watched(db().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[]{groupId != null ? groupId : String.valueOf(number), String.valueOf(limit)}));
    }

    /**
     * One row per conversation (its latest message; of messages stored in the same millisecond, the
     * last stored), newest first, filtered by name, number or text; only group conversations when groupsOnly.
     */
    public Cursor getConversations(String filter, int limit, boolean groupsOnly) {
        // A null filter becomes "%%", which matches any non-null text.
        String like = "%" + (filter == null ? "" : filter) + "%";
        // The inner IN keeps one message per conversation and date: the highest _id. In the outer
        // GROUP BY, SQLite takes the bare columns from the row holding MAX(date), so each
        // conversation yields its latest message. The filter then checks that row's number or
        // text, the group's name, or the contact's name.
        return watched(db().rawQuery("SELECT * FROM (SELECT *, MAX(date) AS latest FROM messages"
                + " WHERE _id IN (SELECT MAX(_id) FROM messages GROUP BY COALESCE(groupid, number), date)"
                + " GROUP BY COALESCE(groupid, number)) WHERE " + (groupsOnly ? "groupid IS NOT NULL AND " : "")
                + "(number LIKE ? OR messagecontent LIKE ?"
                + " OR groupid IN (SELECT groupid FROM chatgroups WHERE name LIKE ?)"
                + " OR number IN (SELECT number FROM contacts WHERE name LIKE ?))"
                + " ORDER BY latest DESC LIMIT ?", new String[]{like, like, like, like, String.valueOf(limit)}));
    }

    public Cursor getFailedMessages(String user) {
        // Only outgoing (type 0) one-to-one messages whose status is 404 are returned.
        return watched(db().rawQuery("SELECT date, messagecontent, callerid FROM messages WHERE number = ?"
                + " AND groupid IS NULL AND messagetype = 0 AND deliverystatus = 404", new String[]{user}));
    }

    public void markRead(String number, String groupId) {
        ContentValues v = new ContentValues();
        v.put("read", 1);
        if (groupId != null) {
            // The read = 0 condition makes the count cover newly read rows only, so nothing is
            // notified when all were already read.
            changed(db().update("messages", v, "read = 0 AND groupid = ?", new String[]{groupId}));
        } else {
            changed(db().update("messages", v, "read = 0 AND groupid IS NULL AND number = ?", new String[]{String.valueOf(number)}));
        }
    }

    public int getUnreadMessageCount(String number) {
        return (int) count("SELECT COUNT(*) FROM messages WHERE groupid IS NULL AND number = ? AND read = 0",
                String.valueOf(number));
    }

    public int getUnreadGroupMessageCount(String groupId) {
        return (int) count("SELECT COUNT(*) FROM messages WHERE groupid = ? AND read = 0", String.valueOf(groupId));
    }

    public void deleteMessage(String number, long id) {
        // Both the id and the conversation must match, so an id from another conversation deletes
        // nothing.
        changed(db().delete("messages", "_id = ? AND number = ?", new String[]{String.valueOf(id), String.valueOf(number)}));
    }

    public void deleteGroupMessage(String groupId, long id) {
        changed(db().delete("messages", "_id = ? AND groupid = ?", new String[]{String.valueOf(id), String.valueOf(groupId)}));
    }

    public void deleteAllMessages() {
        changed(db().delete("messages", null, null));
    }

    /** Deletes the conversations named by comma-joined keys: a group id, or a number for one-to-one. */
    public void deleteMessages(String keys) {
        // e.g. "g1,+123" runs two deletes, and each key matches a group id or a one-to-one number;
        // each key notifies separately.
        for (String key : keys.split(",")) {
            changed(db().delete("messages", "groupid = ? OR (groupid IS NULL AND number = ?)", new String[]{key, key}));
        }
    }

    /* Groups */

    public boolean hasGroup(String groupId) {
        // groupid is the primary key, so the count is 0 or 1.
        return count("SELECT COUNT(*) FROM chatgroups WHERE groupid = ?", String.valueOf(groupId)) > 0;
    }

    public void addGroup(String groupId, String name, String members, int privilege) {
        ContentValues v = new ContentValues();
        v.put("groupid", groupId);
        v.put("name", name);
        v.put("members", members);
        v.put("admin", privilege);
        v.put("active", 1);
        // CONFLICT_REPLACE overwrites an existing group row completely, including setting active
        // back to 1.
        changed(db().insertWithOnConflict("chatgroups", null, v, SQLiteDatabase.CONFLICT_REPLACE) < 0 ? 0 : 1);
    }

    /** Stores the switch's view of a group; this user is a member while the members list holds them. */
    public void updateGroup(String groupId, String name, String members, int privilege, int calledAPI) {
        // The row is created first so the update below has something to change. Only a non-null
        // name or members overwrites a stored value, while admin is always overwritten. active is
        // recomputed from the ';'-separated list against the stored username, e.g. members
        // "alice;bob" and username "bob" give 1.
        if (!hasGroup(groupId)) {
            addGroup(groupId, name, members, privilege);
        }
        ContentValues v = new ContentValues();
        if (name != null) {
            v.put("name", name);
        }
        if (members != null) {
            v.put("members", members);
            String own = app.getSharedPreferences("MobileDialer", 0).getString("username", "");
            v.put("active", Arrays.asList(members.split(";")).contains(own) ? 1 : 0);
        }
        v.put("admin", privilege);
        changed(db().update("chatgroups", v, "groupid = ?", new String[]{groupId}));
    }

    public String getGroupName(String groupId) {
        return string("SELECT name FROM chatgroups WHERE groupid = ?", String.valueOf(groupId));
    }

    public String[] getGroupMembers(String groupId) {
        String members = string("SELECT members FROM chatgroups WHERE groupid = ?", String.valueOf(groupId));
        // A missing or empty list gives an empty array.
        return members == null || members.length() == 0 ? new String[0] : members.split(";");
    }

    public int getAdminState(String groupId) {
        // The count over the primary key is 0 or 1, so this is 1 for an admin group and 0
        // otherwise, including for an unknown group; getMembershipState works the same way on
        // active.
        return (int) count("SELECT COUNT(*) FROM chatgroups WHERE groupid = ? AND admin = 1", String.valueOf(groupId));
    }

    public int getMembershipState(String groupId) {
        return (int) count("SELECT COUNT(*) FROM chatgroups WHERE groupid = ? AND active = 1", String.valueOf(groupId));
    }

    /* Contacts and presence (presencestate 1 online, 2 busy, 3 away, 4 offline, 0 unknown) */

    public void addContact(String number) {
        // CONFLICT_IGNORE keeps an existing row, with its presence and hash, and returns -1, so
        // nothing is notified. The name is read from the phone book only when the row is first
        // inserted.
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", ContactHelper.getContactName(app, number));
        changed(db().insertWithOnConflict("contacts", null, v, SQLiteDatabase.CONFLICT_IGNORE) < 0 ? 0 : 1);
    }

    public void updateStatus(String number, int code, String note) {
        // The row must exist before the update can set presence on it. Rows are matched on the
        // number exactly as given, while isFreeCallContact looks numbers up after formatNumber.
        addContact(number);
        ContentValues v = new ContentValues();
        v.put("presencestate", code);
        v.put("presencenote", note);
        changed(db().update("contacts", v, "number = ?", new String[]{number}));
    }

    public int getPresenceStatus(String number) {
        String state = string("SELECT presencestate FROM contacts WHERE number = ?", String.valueOf(number));
        // string returns the column as text, which is parsed here; a number with no row gives 0
        // (unknown).
        return state == null ? 0 : Integer.parseInt(state);
    }

    /** 1 when online. */
    public int getOnlineState(String number) {
        // Busy, away and offline all count as 0 here.
        return getPresenceStatus(number) == 1 ? 1 : 0;
    }

    public String getPicHash(String user) {
        String hash = string("SELECT pichash FROM contacts WHERE number = ?", String.valueOf(user));
        // Gives "" rather than null when there is no row or no hash.
        return hash == null ? "" : hash;
    }

    public void setPicHash(String user, String hash) {
        addContact(user);
        ContentValues v = new ContentValues();
        v.put("pichash", hash);
        changed(db().update("contacts", v, "number = ?", new String[]{user}));
    }

    /** The numbers the switch accepted on SUBSCRIBE (presence known): _id, number, name, presencestate, presencenote. */
    public Cursor getPresence() {
        // The bound "0" is compared numerically because presencestate has INTEGER affinity, so
        // unknown (0) rows are left out.
        return watched(db().rawQuery("SELECT _id, number, name, presencestate, presencenote FROM contacts"
                + " WHERE presencestate > ? ORDER BY name, number", new String[]{"0"}));
    }

    /**
     * Rows (_id, number, name, presencestate, presencenote) for the given numbers, or for every contact
     * when numbers is null; numbers not in the table get presence 0.
     */
    public Cursor getContacts(String[] numbers) {
        // _id is the position in the list rather than the table's _id, which gives CursorAdapter
        // unique ids even for numbers not stored. Names come from the phone book on each call, and
        // each number costs two more queries for presence and note. The returned rows are fixed
        // when built; only the registration on CHANGED tells a holder to build them again.
        List<String> list = new ArrayList<String>();
        if (numbers == null) {
            Cursor c = db().rawQuery("SELECT number FROM contacts ORDER BY name, number", null);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            c.close();
        } else {
            list.addAll(Arrays.asList(numbers));
        }
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "number", "name", "presencestate", "presencenote"});
        for (int i = 0; i < list.size(); i++) {
            String n = list.get(i);
            result.addRow(new Object[]{i, n, ContactHelper.getContactName(app, n), getPresenceStatus(n),
                    string("SELECT presencenote FROM contacts WHERE number = ?", n)});
        }
        return watched(result);
    }

    /** True when one of the phone-book contact's numbers is an app user (presence known). */
    public boolean isFreeCallContact(String lookupKey) {
        // Every phone number stored under the lookup key is checked after formatNumber, stopping
        // at the first with presence above 0; a null cursor gives false.
        Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[]{lookupKey}, null);
        boolean free = false;
        while (c != null && !free && c.moveToNext()) {
            free = getPresenceStatus(formatNumber(c.getString(0))) > 0;
        }
        if (c != null) {
            c.close();
        }
        return free;
    }
}
