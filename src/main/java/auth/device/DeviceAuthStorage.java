/*
 * Keeps device authentication records in one SQLite table, one row per device name, each record
 * held as a blob in the authdata column. start must run before the record methods. It opens the
 * writable database into a static field that all instances share, caps its size and sets the
 * static flag that getAllRecords checks; stop closes the database and clears both. addRecord fails
 * on an existing name, while replaceRecord overwrites it, and both empty the table when the size
 * cap is hit. getAllRecords counts the rows to size its map, then reads every row and skips any
 * row whose blob cannot be read back.
 */
package auth.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import platform.SettingsStore;
import platform.auth.DeviceAuthRecord;
import app.util.Logger;
import o.a.b.f;
import o.a.b.h_2;
import o.a.b.k_2;

import java.util.HashMap;
import java.util.Map;

/**
 * A SettingsStore implementation that persists device authentication records in a SQLite database.
 */
public class DeviceAuthStorage extends SQLiteOpenHelper implements SettingsStore
{
    /**
     * Both converters are static and shared by every instance: the serializer's output becomes the
     * authdata blob, and the deserializer fills a fresh record from that blob.
     */
    private static final k_2 serializer = new k_2(new o.a.b.n.c.a());
    private static final f deserializer = new f(new o.a.b.n.c.a());

    /**
     * Static, so the open handle and the started flag are shared across all instances of this
     * class, not kept per object.
     */
    private static boolean initialized;
    private static SQLiteDatabase database;

    public DeviceAuthStorage(final Context context)
    {
        // Database file name and schema version 1; raising the version makes the helper call
        // onUpgrade, which discards every stored record.
        super(context, "knownDeviceData.db", null, 1);
        // Resets the shared flag even when another instance already opened the shared database.
        initialized = false;
    }

    @Override
    public synchronized void start()
    {
        try
        {
            // An already open handle is closed first, so calling start again reopens the database
            // instead of holding two handles.
            if (database != null)
            {
                close();
            }

            database = getWritableDatabase();
            // The cap is 10 × 1024 × 1024 = 10,485,760 bytes; writes beyond it throw
            // SQLiteFullException, which addRecord and replaceRecord handle by purging the table.
            database.setMaximumSize(1024 * 1024 * 10);
            // Set only after the open and the size cap both succeed; if either throws, the flag
            // keeps its earlier value.
            initialized = true;
        }
        catch (final Exception ioe)
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Error occured attempting to open databse", ioe);
        }
    }


    @Override
    public synchronized void stop()
    {
        try
        {
            close();
        }
        catch ( final Exception ioe )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Unable to close database!", ioe);
        }

        // Cleared even when close throws, so later calls treat the store as not started.
        database = null;
        initialized = false;
    }

    @Override
    public synchronized boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        // uuid is the primary key, so each device name has at most one row; getAllRecords reads
        // columns by position, relying on uuid being first and authdata second.
        db.execSQL("CREATE TABLE " + "deviceAuthRecords" + "( "
                + "uuid TEXT PRIMARY KEY,"
                + "authdata BLOB"
                + " )");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // Dropping and recreating the table removes all records; this serves both for version
        // changes and as the purge on a full database.
        db.execSQL("DROP TABLE IF EXISTS "+ "deviceAuthRecords");
        onCreate(db);
    }

    @Override
    public boolean addRecord(final String deviceName, final DeviceAuthRecord r)
    {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", deviceName);
        try
        {
            contentValues.put("authdata", serializer.a(r));
        }
        catch ( final h_2 e )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try
        {
            // With CONFLICT_FAIL an existing name makes the insert return -1, so the method
            // returns false and leaves the stored record unchanged.
            return database.insertWithOnConflict("deviceAuthRecords", null, contentValues, SQLiteDatabase.CONFLICT_FAIL) != -1;
        }
        catch ( final SQLiteFullException fullEx)
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Device Authentication table grew too large! Purging table");
            // The purge empties the whole table, and the record being added is not stored, so the
            // caller gets false and finds no records afterwards.
            onUpgrade(database, 1, 1);
            return false;
        }
        catch ( final Exception ex )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Exception adding record in table.", ex);
            return false;
        }
    }

    @Override
    public boolean removeRecord(final String deviceName)
    {
        try
        {
            // The device name is passed as a bound argument for the placeholder, not joined into
            // the SQL text.
            return -1 != database.delete("deviceAuthRecords", "uuid=?", new String[] { deviceName });
        }
        catch ( final Exception e )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Exception deleting record in table.", e);
            return false;
        }
    }

    @Override
    public Map<String,DeviceAuthRecord> getAllRecords()
    {
        Cursor c = null;

        // Without start the shared database has not been opened, so an empty map is returned and
        // no query is made.
        if ( ! initialized )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Database not started! Unable to getAllEntries");
            return new HashMap<String, DeviceAuthRecord>(0);
        }

        // Fallback capacity used when the count query fails or returns no row; with 3 stored rows
        // the map is created with capacity 3.
        int size = 16;

        try
        {
            c = database.rawQuery("SELECT COUNT(*) FROM " + "deviceAuthRecords", null);
            if ( c.moveToFirst() )
            {
                size = c.getInt(0);
            }
        }
        catch ( final Exception e )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Error attempting to count rows in database.", e);
        } finally
        {
            c.close();
        }

        final Map<String, DeviceAuthRecord> map = new HashMap<String, DeviceAuthRecord>(size);

        try
        {
            c = database.rawQuery("SELECT * FROM " + "deviceAuthRecords", null);
            if ( c.moveToFirst() )
            {
                do
                {
                    final DeviceAuthRecord r = new DeviceAuthRecord();
                    try
                    {
                        // Column 1 is authdata, following the column order set in onCreate.
                        final byte[] data = c.getBlob(1);
                        deserializer.a(r, data);
                    }
                    catch( h_2 ce )
                    {
                        Logger.logInfo("AuthDataStorageProviderImpl", "Failed to deserialize record for " + c.getString(0));
                        // In a do-while, continue jumps to the moveToNext test, so one unreadable
                        // row is skipped and the loop goes on with the next.
                        continue;
                    }
                    map.put(c.getString(0), r);
                }
                while ( c.moveToNext());
            }
        }
        catch ( final Exception e )
        {
            // An exception part way through leaves the rows read so far in the map, and that
            // partial map is returned.
            Logger.logInfo("AuthDataStorageProviderImpl", "Error attempting to get all entries in table.", e);
        } finally
        {
            c.close();
        }

        return map;
    }

    @Override
    public boolean replaceRecord(final String deviceName, final DeviceAuthRecord record)
    {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", deviceName);
        try
        {
            contentValues.put("authdata", serializer.a(record));
        }
        catch ( final h_2 e )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try
        {
            // replace inserts a new row or overwrites the row with the same uuid, returning -1
            // only on failure.
            return database.replace("deviceAuthRecords", null, contentValues) != -1;
        }
        catch ( final SQLiteFullException fullEx)
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Device Authentication table grew too large! Purging table");
            // As in addRecord, the table is emptied and the new record is lost.
            onUpgrade(database, 1, 1);
            return false;
        }
        catch ( final Exception e )
        {
            Logger.logInfo("AuthDataStorageProviderImpl", "Exception replacing record in table.", e);
            return false;
        }
    }
}
