/*
 * Keeps one process-wide SQLite database, named data, open for the rest of the application and
 * manages its schema. initialize opens it once through the open helper, which calls onCreate for a
 * new file or onUpgrade for an older stored version. getDatabase hands out the shared handle and
 * closeDatabase closes and clears it, so initialize must run first and again after a close.
 * Upgrades apply per-version steps in one transaction and fall back to dropping and recreating all
 * tables.
 */
package com.cynelix.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatra.util.Logger;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Shared handle; null before initialize and after closeDatabase, so getDatabase returns null
     * then.
     */
    private static SQLiteDatabase db;
    
    /**
     * Raising this makes the open helper call onUpgrade on devices whose stored version is lower.
     */
    private static final int VERSION = 13;
    
    /**
     * Private so instances come only from initialize, which keeps no reference to the helper
     * itself.
     */
    private DatabaseHelper(Context context)
    {
        super(context, "data", null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Logger.info(String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion));
        
        //databases older than version 10 are recreated instead of upgraded
        boolean recreate = (oldVersion < 10);
    
        if(!recreate)
        {
            try
            {
                // All upgrade steps share one transaction, nested in the one the open helper runs
                // onUpgrade in; a failure in any step is followed by the recreate below.
                db.beginTransaction();
                
                Logger.debug("VippieDatabase - applying database upgrades");
                
                // Each step runs when the stored version is at or below its level and the target
                // is above it, so steps chain: going from 11 to 13, this step is skipped and the
                // xmpp_messages and account steps both run.
                if(oldVersion <= 10 && newVersion > 10)
                {
                    Logger.verbose("Recreating messages table");
                    // Dropping messages loses its stored rows; the new table matches the one
                    // createTables makes.
                    db.execSQL("DROP TABLE IF EXISTS messages");
                    db.execSQL("CREATE TABLE messages (" +
                            "id integer primary key autoincrement, " +
                            "address text not null, " +
                            "body text, " +
                            "status text, " +
                            "date date text, " +
                            "folder text, " +
                            "conf_id integer);");
                }
                if(oldVersion <= 11 && newVersion > 11)
                {
                    Logger.verbose("Creating xmpp messages table");
                    // IF NOT EXISTS lets this step run on a database that already has the table.
                    db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, " +
                            "address text not null, body text, status text, date date text, folder text, conf_id integer);");
                }
                if(oldVersion <= 12 && newVersion > 12)
                {
                    db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type INTEGER, login TEXT, passwd TEXT, host TEXT, port INTEGER, presence INTEGER, presence_text TEXT, service_name TEXT, token TEXT, expiration_time INTEGER,avatar BLOB, name TEXT, ssl_enabled INTEGER)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS hub_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER, jid TEXT NOT NULL, name TEXT, presence INTEGER,presence_text TEXT, avatar_hash TEXT, avatar BLOB, avatar_sync INTEGER)");
                }
                if (oldVersion <= 13 && newVersion > 13) {
                	db.execSQL("ALTER TABLE messages ADD conf_id integer");
                }
                
                db.setTransactionSuccessful();
                Logger.info("VippieDatabase - onUpgrade successful!");
            }
            catch(Exception e)
            {
                // Marked successful, since a failed nested transaction makes the open helper roll
                // back its whole transaction, the recreate and the new version with it. Every table
                // is then dropped and recreated, losing all stored data.
                db.setTransactionSuccessful();
                recreate = true;
                Logger.error("VippieDatabase - Error while upgrading database - recreate needed");
            }
            finally
            {
                if(db.inTransaction())
                    db.endTransaction();
            }
        }
        
        // Reached for stored versions below 10 and after any failed upgrade step; every table
        // listed here is dropped so createTables can make them afresh.
        if(recreate)
        {
            Logger.debug("VippieDatabase - recreating database");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS calllog");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS xmpp_messages");
            db.execSQL("DROP TABLE IF EXISTS account;");
            db.execSQL("DROP TABLE IF EXISTS hub_contact;");
            this.createTables(db);
        }
    }

    /**
     * Calls after the first do nothing until closeDatabase clears the handle; getWritableDatabase
     * runs onCreate or onUpgrade before returning when the file is new or older.
     */
    public static void initialize(Context context)
    {
        if(db == null)
            db = new DatabaseHelper(context).getWritableDatabase();
    }
    
    public static SQLiteDatabase getDatabase()
    {
        return db;
    }
    
    public static void closeDatabase()
    {
        if(db != null)
        {
            db.close();
            db= null;
        }
    }
    
    /**
     * contacts, calllog and messages use plain CREATE TABLE and would fail if they already exist,
     * so this runs only from onCreate on a new database or after the recreate branch has dropped
     * those tables.
     */
    private static void createTables(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text);");
        db.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, date text);");
        db.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, conf_id integer);");
        db.execSQL("CREATE TABLE IF NOT EXISTS xmpp_messages (id integer primary key autoincrement, address text not null, body text, status text, date date text, folder text, conf_id integer);");
        db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type INTEGER, login TEXT, passwd TEXT, host TEXT, port INTEGER, presence INTEGER, presence_text TEXT, service_name TEXT, token TEXT, expiration_time INTEGER,avatar BLOB, name TEXT, ssl_enabled INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS hub_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER, jid TEXT NOT NULL, name TEXT, presence INTEGER,presence_text TEXT, avatar_hash TEXT, avatar BLOB, avatar_sync INTEGER)");
    }

}
