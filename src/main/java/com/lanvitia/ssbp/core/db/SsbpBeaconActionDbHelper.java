/*
 * Stores beacon action records, one table keyed in practice by beacon ID, in a local SQLite file
 * reached through a single shared helper from getInstance. Every public data method is
 * synchronized on that helper and opens the shared db lazily with getWritableDatabase. Each then
 * runs its query or write inside a transaction. Failures are logged and turned into an empty list,
 * null or false rather than thrown. add stamps creation and update times, and update rewrites
 * status, used date and update time by beacon ID. Reads map cursor rows into TSsbpBeaconAction
 * objects through readCursors and readCursor. dropDatabase closes and deletes the file and clears
 * the singleton, so the next getInstance builds a new helper.
 */
package com.lanvitia.ssbp.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SsbpBeaconActionDbHelper extends SQLiteOpenHelper {
    private static final String TAG = SsbpBeaconActionDbHelper.class.getSimpleName() + " - ";

    private static final String DATABASE_NAME = "ssbp_beacon_action.db";
    /**
     * onUpgrade does nothing, so raising this number alone leaves an existing table as it was.
     */
    private static final int DATABASE_VERSION = 1;

    // TableName
    private static final String TABLE_NAME = "t_beacon_action";
    /**
     * The literal "_id" is also used directly as the sort column in getAll.
     */
    private static final String COL_ID = "_id";
    /**
     * The schema does not make this column unique, so several rows may share one beacon ID. update
     * and remove then affect all of them, and findByBeaconID returns the first the cursor yields.
     */
    private static final String COL_BEACON_ID = "beaconId";
    private static final String COL_STATUS = "status";
    /**
     * The created and updated columns get UTC strings from SSBPUtility.makeUTCDateTimeToString;
     * the used date is whatever string the caller set, or NULL.
     */
    private static final String COL_USED = "used_date";
    private static final String COL_CREATED = "created_date";
    private static final String COL_UPDATED = "last_update";

    // SQL Command String
    private static final String SQL_CREATE1 = "create table " + TABLE_NAME;
    private static final String SQL_CREATE2 = " (" + COL_ID + " integer primary key autoincrement not null, ";
    private static final String SQL_CREATE3 = COL_BEACON_ID + " text not null, ";
    private static final String SQL_CREATE4 = COL_STATUS + " integer not null, ";
    private static final String SQL_CREATE5 = COL_USED + " text, ";
    private static final String SQL_CREATE6 = COL_CREATED + " text, ";
    private static final String SQL_CREATE7 = COL_UPDATED + " text);";

    private static SsbpBeaconActionDbHelper instance = null;
    /**
     * Synchronized on the class. Only the first call's context reaches the helper's constructor;
     * later context arguments are ignored until dropDatabase clears instance after a successful
     * delete.
     */
    public synchronized static SsbpBeaconActionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SsbpBeaconActionDbHelper(context);
        }

        return instance;
    }

    /**
     * Opened on first use and then kept open across calls by every method of this instance, until
     * dropDatabase closes it.
     */
    protected SQLiteDatabase db = null;
    /**
     * Private, so every caller goes through getInstance and shares one open connection.
     */
    private SsbpBeaconActionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet, during the
        // first getWritableDatabase.
        String SQL = SQL_CREATE1 + SQL_CREATE2 + SQL_CREATE3 + SQL_CREATE4 + SQL_CREATE5 + SQL_CREATE6 + SQL_CREATE7;
        LogUtil.e(TAG, "DatabaseHelper.onCreate() SQL = " + SQL, null);
        try {
            // A failure here is only logged. Later queries then fail inside their own try blocks
            // and return their empty result.
            db.execSQL(SQL);
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * データベースをドロップする
     */
    public synchronized void dropDatabase(Context context) {
        // The connection is closed before the file is deleted.
        try {
            if (db != null) {
                db.close();
                // A helper that is kept opens the database again on its next call.
                db = null;
            }

            // getDatabasePath gives the file's full path, and deleteDatabase removes it together
            // with its journal files.
            boolean result = SQLiteDatabase.deleteDatabase(context.getDatabasePath(DATABASE_NAME));
            // The singleton is dropped only when deletion succeeded. If it failed, this helper
            // stays in use and reopens the file on its next call.
            if (result == true) {
                instance = null;
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    /**
     * すべてを検索する
     * @return 該当データの配列
     */
    public synchronized List<TSsbpBeaconAction> getAll() {
        // Returned as is on any failure, so callers get an empty list rather than null.
        List<TSsbpBeaconAction> result = new ArrayList<TSsbpBeaconAction>();

        Cursor cursor = null;

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return result;
        }

        try {
            db.beginTransaction();

            // カーソルにデータを取得し、配列に読み込む
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id");

            // The transaction is marked successful before the rows are read; endTransaction in the
            // finally commits it.
            db.setTransactionSuccessful();

            // カーソルの読み取り
            readCursors(cursor, result);
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            // Returns the list as filled so far; the finally still ends the transaction and closes
            // the cursor.
            return result;
        }
        finally {
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * ビーコンIDで検索する
     * @return 該当データ（なければnull）
     */
    public synchronized TSsbpBeaconAction findByBeaconID(String beaconId) {
        TSsbpBeaconAction result = null;

        Cursor cursor = null;

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return null;
        }

        try {
            db.beginTransaction();

            String where = COL_BEACON_ID + " = ?";
            String[] whereArgs = new String[] { beaconId };
            // No ordering is given, so with duplicate beacon IDs the row readCursor picks is
            // whichever the cursor yields first.
            cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);

            db.setTransactionSuccessful();

            // カーソルの読み取り
            result = readCursor(cursor);
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return result;
        }
        finally {
            db.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes the current UTC time into created and updated on the caller's object before
     * inserting. The row ID returned by executeInsert is not stored back, so col._id is left
     * unchanged.
     */
    public synchronized boolean add(TSsbpBeaconAction col) {
        boolean ret = false;

        if (col == null)
            return false;

        // IDは自動採番

        Date now = new Date();
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);
        col.created = strNow;
        col.updated = strNow;

        // Insert
        List<String> cols = Arrays.asList(COL_BEACON_ID, COL_STATUS, COL_USED, COL_CREATED, COL_UPDATED);
        String colsStr = " (" + TextUtils.join(", ", cols) + ")";
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < cols.size(); ++i) {
            values.add("?");
        }
        String valuesStr = " VALUES (" + TextUtils.join(", ", values) + ")";
        String commandString = "INSERT INTO " + TABLE_NAME + colsStr + valuesStr;
        // Only the placeholder list is cleared; it is not needed once valuesStr is built.
        values.clear();

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        SQLiteStatement sqlStmt = null;
        try {
            db.beginTransaction();

            // Insert
            sqlStmt = db.compileStatement(commandString);
            // bindString throws on a null argument, so a col with no beaconId ends in the catch
            // and the method returns false.
            sqlStmt.bindString(1, col.beaconId);
            sqlStmt.bindLong(2, col.status);
            // A used date that is still null is stored as NULL.
            DatabaseUtils.bindObjectToProgram(sqlStmt, 3, col.used);
            sqlStmt.bindString(4, col.created);
            sqlStmt.bindString(5, col.updated);
            sqlStmt.executeInsert();

            db.setTransactionSuccessful();

            ret = true;
        } catch(Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and otherwise
            // rolls back the insert.
            db.endTransaction();
            if (sqlStmt != null) {
                sqlStmt.close();
            }
        }

        return ret;
    }

    /**
     * Matches rows by col.beaconId and rewrites status, used date and update time; the creation
     * date is kept. The new update time goes only to the row, not to col.updated. The count of
     * changed rows is ignored, so true is returned even when no row matched.
     */
    public synchronized boolean update(TSsbpBeaconAction col) {
        boolean ret = false;

        if (col == null)
            return false;

        Date now = new Date();
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);

        // Update
        ContentValues val = new ContentValues();
        val.put(COL_STATUS, col.status);
        // A null used date is stored as NULL.
        val.put(COL_USED, col.used);
        val.put(COL_UPDATED, strNow);

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        try {
            db.beginTransaction();

            String where = COL_BEACON_ID + " = ?";
            String[] whereArgs = new String[] { col.beaconId };

            db.update(TABLE_NAME, val, where, whereArgs);

            // Save to embeded Database
            db.setTransactionSuccessful();

            ret = true;
        } catch(Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Deletes every row with this beacon ID. It returns true whether or not any row matched, and
     * false only when opening or the delete itself throws.
     */
    public synchronized boolean remove(String beaconId) {
        boolean ret = false;

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        try {
            db.beginTransaction();

            String where = COL_BEACON_ID + " = ?";
            String[] whereArgs = new String[] { beaconId };

            db.delete(TABLE_NAME, where, whereArgs);

            // Delete from embeded Database
            db.setTransactionSuccessful();

            ret = true;
        } catch(Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    public synchronized boolean removeAll() {
        boolean ret = false;

        try {
            // データベースを開いてなければ開く
            if (db == null) {
                db = this.getWritableDatabase();
            }
        }
        catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        try {
            db.beginTransaction();

            // A null where clause deletes all rows but keeps the table.
            db.delete(TABLE_NAME, null, null);

            // Delete from embeded Database
            db.setTransactionSuccessful();

            ret = true;
        } catch(Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 複数のカーソルはデータ配列に読み込む
     */
    private void readCursors(Cursor cursor, List<TSsbpBeaconAction> result) {
        if (cursor == null) {
            return;
        }

        LogUtil.e(TAG, "readCursors getCount = " + cursor.getCount(), null);

        if (cursor.getCount() < 1) {
            return;
        }

        int indexId = cursor.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return;
        }

        int indexBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int indexStatus = cursor.getColumnIndex(COL_STATUS);
        int indexUsed = cursor.getColumnIndex(COL_USED);
        int indexCreated = cursor.getColumnIndex(COL_CREATED);
        int indexUpdated = cursor.getColumnIndex(COL_UPDATED);


        // A fresh cursor starts before the first row, so the first moveToNext lands on row one.
        while(cursor.moveToNext()) {
            try {
                TSsbpBeaconAction col = new TSsbpBeaconAction();

                col._id = cursor.getInt(indexId);

                if (indexBeaconId >= 0) {
                    col.beaconId = cursor.getString(indexBeaconId);
                }

                if (indexStatus >= 0) {
                    col.status = cursor.getInt(indexStatus);
                }

                if (indexUsed >= 0) {
                    col.used = cursor.getString(indexUsed);
                }

                if (indexCreated >= 0) {
                    col.created = cursor.getString(indexCreated);
                }

                if (indexUpdated >= 0) {
                    col.updated = cursor.getString(indexUpdated);
                }

                result.add(col);
            }
            catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }
    }

    /**
     * カーソルから取得しデータを読み込む
     */
    private TSsbpBeaconAction readCursor(Cursor cursor) {

        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() < 1) {
            return null;
        }

        // Created before the _id check, and discarded when that column is missing.
        TSsbpBeaconAction result = new TSsbpBeaconAction();
        int indexId = cursor.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return null;
        }

        int indexBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int indexStatus = cursor.getColumnIndex(COL_STATUS);
        int indexUsed = cursor.getColumnIndex(COL_USED);
        int indexCreated = cursor.getColumnIndex(COL_CREATED);
        int indexUpdated = cursor.getColumnIndex(COL_UPDATED);

        while (cursor.moveToNext()) {
            try {
                result._id = cursor.getInt(indexId);

                if (indexBeaconId >= 0) {
                    result.beaconId = cursor.getString(indexBeaconId);
                }

                if (indexStatus >= 0) {
                    result.status = cursor.getInt(indexStatus);
                }

                if (indexUsed >= 0) {
                    result.used = cursor.getString(indexUsed);
                }

                if (indexCreated >= 0) {
                    result.created = cursor.getString(indexCreated);
                }

                if (indexUpdated >= 0) {
                    result.updated = cursor.getString(indexUpdated);
                }

                // Returning inside the loop stops after the first row that reads without error.
                return result;
            }
            catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }

        return null;
    }    ///////////////////////////////////////////////////////////////////////////////////////////////
}
