/*
 * Maps account rows to XmppAccount objects and back. Every read goes through query, which orders
 * by _id, so each find method returns the oldest match. Writes use XmppAccount.toContentValues or
 * set single columns. account_type holds the AccountType ordinal in both directions.
 */
package com.cynelix.mobile.service.storage.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppVCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The XMPP accounts, table account.
 */
public final class XmppAccountStore {

    public static int getRowCount(SQLiteDatabase db) {
        // queryNumEntries returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, "account");
    }

    public static List<XmppAccount> loadAccounts(SQLiteDatabase db) {
        return query(db, null, null);
    }

    public static boolean hasAccount(SQLiteDatabase db, XmppAccount account) {
        // An account counts as present when type ordinal, login and host all match. Password and
        // port are not compared.
        return !query(db, "account_type = ? AND login = ? AND host = ?", new String[] {
                String.valueOf(account.getAccountType().ordinal()), account.getLogin(), account.getHost() }).isEmpty();
    }

    public static long insertAccount(SQLiteDatabase db, XmppAccount account) {
        // Returns the new row id, or -1 when the insert fails.
        return db.insert("account", null, account.toContentValues());
    }

    public static int deleteAccount(SQLiteDatabase db, XmppAccount account) {
        return db.delete("account", "_id = ?", idArg(account.getId()));
    }

    public static XmppAccount findAccountById(SQLiteDatabase db, long id) {
        List<XmppAccount> list = query(db, "_id = ?", idArg(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public static XmppAccount findAccountByType(SQLiteDatabase db, AccountType type) {
        // idArg also serves here for the type ordinal. With several accounts of one type, the
        // lowest _id wins.
        List<XmppAccount> list = query(db, "account_type = ?", idArg(type.ordinal()));
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean updateAccount(SQLiteDatabase db, XmppAccount account) {
        // True when at least one row with this _id changed.
        return db.update("account", account.toContentValues(), "_id = ?", idArg(account.getId())) > 0;
    }

    public static void updateAccountPresence(SQLiteDatabase db, XmppAccount account, int presence, String text) {
        ContentValues cv = new ContentValues();
        cv.put("presence", presence);
        cv.put("presence_text", text);
        db.update("account", cv, "_id = ?", idArg(account.getId()));
    }

    /** Keeps the avatar of the account's own vCard. */
    public static void saveVCard(SQLiteDatabase db, XmppAccount account, String jid, XmppVCard vCard) {
        // Only the account's own jid, compared ignoring case, updates the row. A null vCard or
        // another contact's jid does nothing.
        if (vCard != null && account.getJid().equalsIgnoreCase(jid)) {
            ContentValues cv = new ContentValues();
            cv.put("avatar", vCard.getAvatarData());
            db.update("account", cv, "_id = ?", idArg(account.getId()));
        }
    }

    private static String[] idArg(long id) {
        return new String[] { String.valueOf(id) };
    }

    /**
     * Builds one XmppAccount per row and closes the cursor even when a read throws.
     */
    private static List<XmppAccount> query(SQLiteDatabase db, String where, String[] args) {
        List<XmppAccount> accounts = new ArrayList<XmppAccount>();
        // Null columns read every column; a null where with null args reads every row.
        Cursor c = db.query("account", null, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // The stored ordinal indexes AccountType.values(), so it must lie within the
                // enum's range or this line throws.
                XmppAccount a = XmppAccount.createForAccountType(AccountType.values()[c.getInt(c.getColumnIndexOrThrow("account_type"))]);
                a.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                a.setLogin(c.getString(c.getColumnIndexOrThrow("login")));
                a.setPassword(c.getString(c.getColumnIndexOrThrow("passwd")));
                a.setHost(c.getString(c.getColumnIndexOrThrow("host")));
                a.setPort(c.getInt(c.getColumnIndexOrThrow("port")));
                a.setPresence(c.getInt(c.getColumnIndexOrThrow("presence")));
                a.setPresenceText(c.getString(c.getColumnIndexOrThrow("presence_text")));
                a.setServiceName(c.getString(c.getColumnIndexOrThrow("service_name")));
                a.setToken(c.getString(c.getColumnIndexOrThrow("token")));
                a.setExpirationTime(c.getLong(c.getColumnIndexOrThrow("expiration_time")));
                a.setAvatar(c.getBlob(c.getColumnIndexOrThrow("avatar")));
                a.setName(c.getString(c.getColumnIndexOrThrow("name")));
                // Any nonzero value counts as enabled.
                a.setSslEnabled(c.getInt(c.getColumnIndexOrThrow("ssl_enabled")) != 0);
                accounts.add(a);
            }
        } finally {
            c.close();
        }
        return accounts;
    }
}
