/*
 * Reads and writes hub_contact rows and builds the hub list. One query, HUB, serves the full list,
 * a text search and a single-contact lookup, and only its three parameters choose between them.
 * fromCursor turns any row of that query into a ChatThread. The write side upserts roster entries
 * and stores fetched avatars. avatar_sync tracks avatar freshness: 0 on insert, 1 after saveVCard.
 */
package com.cynelix.mobile.service.storage.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.ConversationType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppVCard;

/**
 * The social hub contacts, table hub_contact. Hub cursors hold the contacts and one LABEL row per
 * account before its contacts; fromCursor maps a row onto ChatThread, with the account label as
 * nickname.
 */
public final class ContactCursorMapper {

    /**
     * Parameters: two LIKE patterns for jid and name, then a key that lets the LABEL rows in only
     * when it is empty. A label row has minus the account id as _id, an empty jid and type 0.
     * Ordering by account_id then type puts each label before its account's contacts, which follow
     * by name, or jid, ignoring case. unread counts that contact's messages with neither bit value
     * 1 nor 2 set.
     */
    private static final String HUB = "SELECT * FROM ("
            + " SELECT c._id AS _id, c.account_id AS account_id, c.name AS name, c.jid AS jid, c.presence AS presence,"
            + " c.presence_text AS presence_text, c.avatar AS avatar, 1 AS type, NULL AS nickname,"
            + " (SELECT count(*) FROM xmpp_messages m WHERE m.address = c.jid AND (m.status & 1) = 0 AND (m.status & 2) = 0) AS unread"
            + " FROM hub_contact c WHERE (c.jid LIKE ? OR c.name LIKE ?)"
            + " UNION ALL"
            + " SELECT -a._id, a._id, NULL, '', a.presence, a.presence_text, a.avatar, 0,"
            + " CASE a.account_type WHEN 0 THEN 'PREDEFINED' ELSE coalesce(a.name, a.login) END, 0"
            + " FROM account a WHERE ? = '')"
            + " ORDER BY account_id, type, coalesce(name, jid) COLLATE NOCASE";

    public static Cursor queryAll(SQLiteDatabase db) {
        // % matches any non-null jid or name, and the empty key adds every account's label row.
        return db.rawQuery(HUB, new String[] { "%", "%", "" });
    }

    public static Cursor queryByKey(SQLiteDatabase db, String key) {
        // A key of ab becomes %ab%. Label rows appear only when the key itself is empty.
        String like = "%" + key + "%";
        return db.rawQuery(HUB, new String[] { like, like, key });
    }

    public static ChatThread findThread(SQLiteDatabase db, String jid) {
        // The jid is used as a pattern with no wildcards, and - never equals the empty string, so
        // labels are left out. If several accounts match, the lowest account_id comes first.
        Cursor c = db.rawQuery(HUB, new String[] { jid, jid, "-" });
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Reads columns by name, so any cursor with the hub column names works, such as ThreadStore's
     * conversation rows. On a label row, jid is empty and nickname holds the account label.
     */
    public static ChatThread fromCursor(Cursor c) {
        ChatThread t = new ChatThread();
        t.setThreadId(c.getLong(c.getColumnIndexOrThrow("_id")));
        t.setAccountId(c.getLong(c.getColumnIndexOrThrow("account_id")));
        t.setTitle(c.getString(c.getColumnIndexOrThrow("name")));
        t.setJid(c.getString(c.getColumnIndexOrThrow("jid")));
        t.setPresence(c.getInt(c.getColumnIndexOrThrow("presence")));
        t.setPresenceText(c.getString(c.getColumnIndexOrThrow("presence_text")));
        t.setUnreadCount(c.getInt(c.getColumnIndexOrThrow("unread")));
        t.setAvatar(c.getBlob(c.getColumnIndexOrThrow("avatar")));
        t.setType(ConversationType.fromCode(c.getInt(c.getColumnIndexOrThrow("type"))));
        t.setNickname(c.getString(c.getColumnIndexOrThrow("nickname")));
        return t;
    }

    public static void deleteContactsForAccount(SQLiteDatabase db, long accountId) {
        db.delete("hub_contact", "account_id = ?", new String[] { String.valueOf(accountId) });
    }

    /** The roster is fetched again on the next connect. */
    public static void clearAccountContacts(SQLiteDatabase db, XmppAccount account) {
        deleteContactsForAccount(db, account.getId());
    }

    public static int deleteContact(SQLiteDatabase db, XmppAccount account, String jid) {
        return db.delete("hub_contact", "account_id = ? AND jid = ?", args(account, jid));
    }

    public static void insertContact(SQLiteDatabase db, XmppAccount account, XmppContact contact) {
        String jid = contact.getUri().getAddress();
        ContentValues cv = new ContentValues();
        cv.put("name", contact.getName());
        // Updates the name first. Only when no row exists for this account and jid does it insert
        // one, with presence 0 and avatar_sync 0 so the avatar counts as stale.
        if (db.update("hub_contact", cv, "account_id = ? AND jid = ?", args(account, jid)) <= 0) {
            cv.put("account_id", account.getId());
            cv.put("jid", jid);
            cv.put("presence", 0);
            cv.put("avatar_sync", 0);
            db.insert("hub_contact", null, cv);
        }
    }

    public static boolean isAvatarUpToDate(SQLiteDatabase db, XmppAccount account, String jid) {
        Cursor c = db.query("hub_contact", new String[] { "avatar_sync" }, "account_id = ? AND jid = ?", args(account, jid), null, null, null);
        try {
            // False when the contact has no row.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    /** True when the contact is stored with another avatar hash than the announced one. */
    public static boolean shouldRetrieveAvatar(SQLiteDatabase db, XmppAccount account, String jid, String hash) {
        Cursor c = db.query("hub_contact", new String[] { "avatar_hash" }, "account_id = ? AND jid = ?", args(account, jid), null, null, null);
        try {
            // No row gives false. A stored NULL hash differs from any announced hash and gives
            // true.
            return c.moveToFirst() && !hash.equals(c.getString(0));
        } finally {
            c.close();
        }
    }

    public static void saveVCard(SQLiteDatabase db, XmppAccount account, String jid, XmppVCard vCard) {
        ContentValues cv = new ContentValues();
        cv.put("avatar", vCard.getAvatarData());
        cv.put("avatar_hash", vCard.getAvatarHash());
        // Marks the avatar current for isAvatarUpToDate. If the contact has no row, nothing is
        // updated.
        cv.put("avatar_sync", 1);
        db.update("hub_contact", cv, "account_id = ? AND jid = ?", args(account, jid));
    }

    /** Unread counts come from xmpp_messages, so a contact needs no mark of its own. */
    public static void markContactActive(SQLiteDatabase db, String bareJid) {
    }

    private static String[] args(XmppAccount account, String jid) {
        // Order matches the account_id = ? AND jid = ? clauses that use it.
        return new String[] { String.valueOf(account.getId()), jid };
    }
}
