package com.cynelix.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * The Robolectric application backs both the named Settings stores and the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedValuesComeBackWithDefaultsForTheRest() {
        Settings settings = new Settings(context, "test_settings");
        // A put returns true for a key the store defines and false for one it does not, as the
        // unknown key below shows.
        assertTrue(settings.putString("settings_key_user_name", "alice"));
        assertTrue(settings.putBoolean("settings_key_keytones", false));
        // Setting the value on the entry bypasses put, and save() below must still persist it.
        settings.getEntry("settings_key_sip_presence").setValue(5);
        assertFalse(settings.putString("settings_key_unknown", "x"));
        settings.save();

        // A second instance with the same name must see the saved values.
        Settings reread = new Settings(context, "test_settings");
        assertEquals("alice", reread.getEntry("settings_key_user_name").getString());
        assertFalse(reread.getEntry("settings_key_keytones").getBoolean());
        assertEquals(5, reread.getEntry("settings_key_sip_presence").getInt());
        // Keys that were never written return their defaults: 5070 for the SIP port and true for
        // first run.
        assertEquals(5070, reread.getEntry("settings_key_sip_port").getInt());
        assertTrue(reread.getEntry("settings_key_first_run").getBoolean());
        // The rejected key got no entry at all, so getEntry returns null rather than a default.
        assertNull(reread.getEntry("settings_key_unknown"));
        // another name is another store
        assertEquals("", new Settings(context, "other_settings").getEntry("settings_key_user_name").getString());
    }

    @Test
    public void databaseHasTheTablesAndColumnsItsCallersRead() {
        // The database is initialized from this test's context before getDatabase is called.
        DatabaseHelper.initialize(context);
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        assertColumns(db, "contacts", "key", "sip_number", "sip_login");
        assertColumns(db, "calllog", "id", "number", "type", "duration", "date");
        assertColumns(db, "messages", "id", "address", "body", "status", "date", "folder", "conf_id");
        assertColumns(db, "xmpp_messages", "id", "address", "body", "status", "date", "folder", "conf_id");
        // The account table's list includes the token, expiration time and ssl flag columns, along
        // with the login fields.
        assertColumns(db, "account", "_id", "account_type", "login", "passwd", "host", "port", "presence",
                "presence_text", "service_name", "token", "expiration_time", "avatar", "name", "ssl_enabled");
        assertColumns(db, "hub_contact", "_id", "account_id", "jid", "name", "presence", "presence_text",
                "avatar_hash", "avatar", "avatar_sync");
    }

    private static void assertColumns(SQLiteDatabase db, String table, String... columns) {
        Set<String> found = new HashSet<String>();
        // table_info returns one row per column, with its name in the "name" field, and an unknown
        // table yields no rows, so every check below would fail for it.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            found.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        for (String column : columns) {
            // The failure message is table.column, which names the first missing column.
            assertTrue(table + "." + column, found.contains(column));
        }
    }
}
