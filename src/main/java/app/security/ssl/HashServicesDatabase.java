/*
 * Keeps a SQLite table that maps a hash string to a serialized list of Service objects, serving
 * the DeviceStore interface. openDatabase must run first: it stores the writable handle that every
 * insert and query uses, and closeDatabase drops it. Each list is stored as one blob per hash
 * through SerializationUtil and read back the same way. onUpgrade doubles as a purge: it runs when
 * the database is full and when the row count passes a limit, and through onCreate it reapplies
 * the size cap.
 */
package app.security.ssl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;
import app.util.SerializationUtil;
import app.util.StringUtil;
import discovery.rpc.Service;
import o.a.b.h_2;
import platform.DeviceStore;

import java.util.Collections;
import java.util.List;

public class HashServicesDatabase extends SQLiteOpenHelper implements DeviceStore {
    /**
     * Order matters, because getRoutes reads the blob at index 1.
     */
    private static final String[] SERVICE_COLUMNS = {"hash", "services"};
    /**
     * Set by openDatabase and cleared by closeDatabase; while it is null, inserts and deletes
     * return early and queries end in their catch blocks.
     */
    private SQLiteDatabase database;

    public HashServicesDatabase(Context context) {
        super(context, "hashservices.db", null, 1);
    }

    /**
     * Returns the new row id, -1 for bad arguments or an unknown error, and -2 when the hash
     * already exists.
     */
    private long insertEntry(SQLiteDatabase writeDB, String hash, byte[] data) {
        long index = -1;
        if (writeDB == null || StringUtil.isNullOrEmpty(hash) || data == null) {
            Logger.logInfo("AndroidHashServicesProvider", "Fail to add one entry, invalid arguments");
        } else {
            ContentValues row = new ContentValues();
            row.put("hash", hash);
            row.put("services", data);
            try {
                // Conflict algorithm 3 is SQLiteDatabase.CONFLICT_FAIL, so a duplicate hash throws
                // SQLiteConstraintException instead of replacing the row.
                index = writeDB.insertWithOnConflict("hashservices", null, row, 3);
            } catch (SQLiteFullException e) {
                Logger.logInfo("AndroidHashServicesProvider", "Database is full, drop all the tables and recreate again");
                // This drops every row to make room; the retry sits outside the try, so a second
                // failure reaches the caller.
                onUpgrade(writeDB, 1, 1);
                index = writeDB.insertWithOnConflict("hashservices", null, row, 3);
            } catch (SQLiteConstraintException e) {
                index = -2;
                Logger.logWarn("AndroidHashServicesProvider", "Insertion conflict hit, ignore. hash=" + hash);
            } catch (Exception e) {
                Logger.logInfo("AndroidHashServicesProvider", "Unknown SQLite database exception", e);
            }
        }
        return index;
    }

    @Override
    public long insertRoutes(String hash, List<Service> services) {
        try {
            // A serialization failure returns -1, the same code insertEntry uses for invalid
            // input.
            byte[] data = SerializationUtil.serialize(services);
            return insertEntry(this.database, hash, data);
        } catch (h_2 e) {
            Logger.logInfo("AndroidHashServicesProvider", "Failed to serialize services", e);
            return -1;
        }
    }

    public void openDatabase() {
        try {
            if (this.database != null) {
                // The helper's close() shuts the earlier handle before a new one is fetched.
                close();
            }
            this.database = getWritableDatabase();
        } catch (Exception e) {
            Logger.logInfo("AndroidHashServicesProvider", "Failed to get the database", e);
        }
    }

    @Override
    public void setListeningPort(int maxCount) {
        if (this.database == null) {
            Logger.logInfo("AndroidHashServicesProvider", "Need to start the hash services provider first");
            return;
        }
        // Counting and purging share one transaction, committed only if setTransactionSuccessful
        // is reached; an exception rolls it back in endTransaction.
        this.database.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = this.database.query("hashservices", new String[]{"hash"}, null, null, null, null, null);
            Logger.logTrace("AndroidHashServicesProvider", "count of database=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > maxCount) {
                onUpgrade(this.database, 1, 1);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo("AndroidHashServicesProvider", "Fail to commit transaction to count and purge database", e);
        } finally {
            this.database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isRegistered(String hash) {
        Cursor cursor = null;
        try {
            cursor = this.database.query("hashservices", new String[]{"hash"}, "hash=?", new String[]{hash}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A row appears only when the primary key matched, so a non-empty value means the
                // hash is stored.
                return !StringUtil.isNullOrEmpty(cursor.getString(0));
            }
            return false;
        } catch (Exception e) {
            Logger.logInfo("AndroidHashServicesProvider", "Fail to query database", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Service> getRoutes(String hash) {
        Cursor cursor = null;
        List<Service> services = null;
        try {
            cursor = this.database.query("hashservices", SERVICE_COLUMNS, "hash=?", new String[]{hash}, null, null, null);
            // A missing row and an empty blob both give an empty immutable list, never null.
            if (cursor == null || !cursor.moveToFirst()) {
                services = Collections.emptyList();
            } else {
                byte[] data = cursor.getBlob(1);
                if (data == null || data.length == 0) {
                    services = Collections.emptyList();
                } else {
                    try {
                        services = SerializationUtil.deserialize(data);
                    } catch (h_2 e) {
                        Logger.logInfo("AndroidHashServicesProvider", "Failed to de-serialize services hash data", e);
                        // A blob that no longer deserializes is removed, so later lookups return
                        // empty without failing again.
                        deleteHash(hash);
                        services = Collections.emptyList();
                    }
                }
            }
            return services;
        } catch (Exception e) {
            Logger.logInfo("AndroidHashServicesProvider", "Fail to query database", e);
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void closeDatabase() {
        close();
        this.database = null;
    }

    public int deleteHash(String hash) {
        // Returns the number of rows removed, 0 or 1 since hash is the primary key.
        if (this.database == null) {
            Logger.logInfo("AndroidHashServicesProvider", "Failed to delete the hash, database is null.");
            return 0;
        }
        Logger.logWarn("AndroidHashServicesProvider", "Deleting entry with hash " + hash);
        return this.database.delete("hashservices", "hash=?", new String[]{hash});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making hash the PRIMARY KEY is what makes duplicate inserts raise a constraint error.
        db.execSQL("CREATE TABLE hashservices (hash TEXT PRIMARY KEY,services BLOB )");
        // Caps the file at about 1,000,000 bytes; reaching the cap raises SQLiteFullException,
        // which insertEntry answers by wiping the table.
        db.setMaximumSize(1000000);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version numbers are ignored: every call drops all data and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS hashservices");
        onCreate(db);
    }
}
