/*
 * Stores offers in one SQLite table behind a single shared helper from getInstance, which opens
 * the database lazily on the first data call. The queries (getAll, getActions, both getBeacons,
 * getGeofences) filter by exact equality, list the newest rows first and map them through
 * readCursors; findByOfferID maps one row through readCursor. add inserts a row with status 0 and
 * fresh timestamps, update and use rewrite rows matched by offerId, and remove and removeAll
 * delete rows. Each data method runs its statement in its own transaction, logs exceptions instead
 * of throwing, and reports failure as null or false. dropDatabase closes and deletes the file, so
 * the next call opens a new one.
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
import java.util.List;

/**
 * SQLite database helper of offer
 *
 */
public class SsbpOfferDbHelper extends SQLiteOpenHelper
{
	// Constants
	public static final  String TAG = SsbpOfferDbHelper.class.getSimpleName() + " - ";
	/**
	 * Name of the file that the parent helper opens in the app's database directory and that
	 * dropDatabase deletes through ctx.getDatabasePath.
	 */
	private final static String DATABASE_NAME = "ssbp_offer.db";
    /**
     * Handed to SQLiteOpenHelper, which calls onCreate only when it has to create the database
     * file.
     */
    private final static int    DATABASE_VERSION = 1;
	/**
	 * The table and column names below are shared by onCreate, every query, add, update and both
	 * cursor readers. Renaming one changes every lookup but not a table that already exists on a
	 * device.
	 */
	private final String TABLE_NAME = "t_offer";
	/**
	 * Read by readCursors and readCursor; a cursor without this column makes both return null.
	 */
	private final String COL_ID = "_id";
    /**
     * The key that findByOfferID, update, use and remove match on. The schema makes it not null
     * but not unique, so several rows can share one offerId, and each of those methods then acts
     * on all of them or, for findByOfferID, returns the first one read.
     */
    private final String COL_OFFER_ID     = "offerId";
    private final String COL_OFFER_NAME   = "name";
	private final String COL_OFFER_ACTION = "action";
	private final String COL_OFFER_TEXTS  = "texts";
	private final String COL_OFFER_LINKS  = "links";
	private final String COL_OFFER_START_AT = "startAt";
	private final String COL_OFFER_END_AT   = "endAt";
	/**
	 * Matched by getBeacons(String); the three-argument getBeacons matches the uuid, major and
	 * minor columns instead.
	 */
	private final String COL_BEACON_ID      = "beaconId";
	private final String COL_GEOFENCE_ID    = "geofenceId";
	private final String COL_UUID    = "uuid";
	private final String COL_MAJOR   = "major";
	private final String COL_MINOR   = "minor";
	/**
	 * Integer flag: add writes 0, use writes 1, and update writes whatever the object carries.
	 */
	private final String COL_STATUS  = "status";
	/**
	 * The four timestamp columns hold strings from SSBPUtility.makeUTCDateTimeToString; used_date
	 * is an empty string until use fills it.
	 */
	private final String COL_ACQUIRED = "acquired_date";
	private final String COL_USED     = "used_date";
    private final String COL_CREATED = "created_date";
    private final String COL_UPDATED = "last_update";

    /**
     * The shared helper. dropDatabase sets it back to null after deleting the file, so that
     * getInstance builds a new one.
     */
    private static SsbpOfferDbHelper instance = null;
	/**
	 * Synchronized on the class so that concurrent first calls create only one helper; later calls
	 * return that helper and do not use ctx.
	 */
	public static synchronized SsbpOfferDbHelper getInstance(final Context ctx)
    {
        if (instance == null) {
            instance = new SsbpOfferDbHelper(ctx);
        }
        return instance;
    }

    /**
     * Opened lazily by the first data call and then reused until dropDatabase closes it. All
     * shown access goes through synchronized methods on the single instance.
     */
    protected SQLiteDatabase db = null;

    /**
     * Private, so getInstance is the only way to get a helper; the null factory gives the default
     * cursors.
     */
    private SsbpOfferDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
		// Builds the create statement piece by piece: every piece but the last ends with a comma
		// and a space, and the last one closes the column list.
		String SQL_CREATE1 = "create table " + TABLE_NAME;                      // t_offer
		String SQL_CREATE2 = " (_id integer primary key autoincrement not null, ";
		String SQL_CREATE3 = COL_OFFER_ID + " text not null, ";           	// text
		String SQL_CREATE4 = COL_OFFER_NAME + " text, ";                  	// text
		String SQL_CREATE5 = COL_OFFER_ACTION + " text, ";                 	// text
		String SQL_CREATE6 = COL_OFFER_TEXTS + " text, ";                 	// text
		String SQL_CREATE7 = COL_OFFER_LINKS + " text, ";                 	// text
		String SQL_CREATE8 = COL_OFFER_START_AT + " text, ";              	// text
		String SQL_CREATE9 = COL_OFFER_END_AT + " text, ";              	// text
		String SQL_CREATE10 = COL_BEACON_ID + " text, ";              		// text
		String SQL_CREATE11 = COL_GEOFENCE_ID + " text, ";              	// text
		String SQL_CREATE12 = COL_UUID + " text, ";              			// text
		String SQL_CREATE13 = COL_MAJOR + " text, ";              			// text
		String SQL_CREATE14 = COL_MINOR + " text, ";              			// text
		// Apart from _id, only status and offerId are declared not null, so an insert must always
		// supply both, which add does.
		String SQL_CREATE15 = COL_STATUS + " integer not null, ";  			// integer
        String SQL_CREATE16 = COL_ACQUIRED + " text, ";                    	// text
        String SQL_CREATE17 = COL_USED + " text, ";                     	// text
        String SQL_CREATE18 = COL_CREATED + " text, ";                   	// text
        String SQL_CREATE19 = COL_UPDATED + " text);";                   	// text
        String SQL = SQL_CREATE1 + SQL_CREATE2 + SQL_CREATE3 + SQL_CREATE4 + SQL_CREATE5 +
                SQL_CREATE6 + SQL_CREATE7 + SQL_CREATE8 + SQL_CREATE9 + SQL_CREATE10 +
                SQL_CREATE11 + SQL_CREATE12 + SQL_CREATE13 + SQL_CREATE14 + SQL_CREATE15 +
                SQL_CREATE16 + SQL_CREATE17 + SQL_CREATE18 + SQL_CREATE19;

        LogUtil.e(TAG, "DatabaseHelper.onCreate() SQL = " + SQL, null);

		// A failure here is only logged. The table may then be missing, and every later data call
		// fails inside its own try and returns null or false.
		try {
            db.execSQL(SQL);
		} catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

	/**
	 * Drop database
	 */
	public synchronized void dropDatabase(final Context ctx)
	{
		// Exceptions here are only logged.
		try {
			// Closing first means no open handle of this helper is left on the file when it is
			// deleted.
			if (db != null) {
				db.close();
				// A helper that is kept opens the database again on its next call.
				db = null;
			}
			// The helper is dropped only when the file was actually removed; otherwise the same
			// helper stays in use and reopens the old file on its next data call.
			if (SQLiteDatabase.deleteDatabase(ctx.getDatabasePath(DATABASE_NAME))) {
				instance = null;
			}
		} catch (Exception error) {
			LogUtil.e(TAG, "", error);
		}
	}

	/**
	 * Get all offers
	 */
	public synchronized List<TSsbpOffer> getAll()
	{
		// Lazy open: on first use getWritableDatabase creates the file if needed and runs
		// onCreate, and every data method then reuses the open handle.
		if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                // Returning null here means the database could not be opened, which is the same
                // value an empty table gives.
                return null;
            }
        }

        List<TSsbpOffer> result = null;
        Cursor cursor = null;
        try {
            // The transaction is marked successful right after the query, but readCursors still
            // reads the rows before endTransaction runs in finally, so the fetch happens inside
            // the transaction.
            db.beginTransaction();
            // Newest first: the row with the highest autoincrement _id, which is the one added
            // last, comes first.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id DESC");
            db.setTransactionSuccessful();
            // readCursors returns null for zero rows, so callers get null rather than an empty
            // list when nothing is stored.
            result = readCursors(cursor);
            if (result != null) {
                LogUtil.e(TAG, "getAll result = " + result.size(), null);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            // Runs on every path, including a failed query, and only then is the cursor closed.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Get by actions
	 */
	public synchronized List<TSsbpOffer> getActions(String action)
	{
		// An empty or null action falls back to getAll; that synchronized call re-enters the lock
		// this thread already holds.
		if (TextUtils.isEmpty(action)) {
			return getAll();
	    }

        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return null;
            }
        }

        List<TSsbpOffer> result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Exact text match on the action column, with the value bound as an argument rather
            // than pasted into the SQL.
            cursor = db.query(TABLE_NAME, null, COL_OFFER_ACTION + " = ?", new String[]{action},
                    null, null, "_id DESC");
            db.setTransactionSuccessful();
            result = readCursors(cursor);
            if (result != null) {
                LogUtil.e(TAG, "getActions result = " + result.size(), null);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Get by beacons
	 */
	public synchronized List<TSsbpOffer> getBeacons(String beacon_id)
	{
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return null;
            }
        }

        List<TSsbpOffer> result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Matches rows whose beaconId equals the argument exactly, newest first.
            cursor = db.query(TABLE_NAME, null, COL_BEACON_ID + " = ?", new String[]{beacon_id},
                    null, null, "_id DESC");
            db.setTransactionSuccessful();
            result = readCursors(cursor);
            if (result != null) {
                LogUtil.e(TAG, "getBeacons result = " + result.size(), null);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get by beacons
     */
    public synchronized List<TSsbpOffer> getBeacons(String uuid, String major, String minor)
    {
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return null;
            }
        }

        List<TSsbpOffer> result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // All three values must equal their columns as text. For example, major "1" and minor
            // "2" find only rows stored with exactly those strings, and a row stored with minor
            // "02" is not returned.
            cursor = db.query(TABLE_NAME, null, COL_UUID + " = ? and " + COL_MAJOR + " = ? and " + COL_MINOR + " = ?", new String[]{uuid, major, minor},
                    null, null, "_id DESC");
            db.setTransactionSuccessful();
            result = readCursors(cursor);
            if (result != null) {
                LogUtil.e(TAG, "getBeacons result = " + result.size(), null);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Get by geofences
	 */
	public synchronized List<TSsbpOffer> getGeofences(String geofence_id)
	{
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return null;
            }
        }

        List<TSsbpOffer> result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Same steps as getBeacons(String), with the filter on geofenceId.
            cursor = db.query(TABLE_NAME, null, COL_GEOFENCE_ID + " = ?", new String[]{geofence_id},
                    null, null, "_id DESC");
            db.setTransactionSuccessful();
            result = readCursors(cursor);
            if (result != null) {
                LogUtil.e(TAG, "getGeofences result = " + result.size(), null);
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Find with offer_id.
	 * 
	 * @param offerId	ID
	 * @return Row data.
	 */
	public synchronized TSsbpOffer findByOfferID(final String offerId) 
	{
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return null;
            }
        }

        TSsbpOffer result = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // No order is given, so when several rows share the offerId, which row comes first
            // depends on SQLite's scan order.
            cursor = db.query(TABLE_NAME, null, COL_OFFER_ID + " = ?", new String[]{offerId},
                    null, null, null);
            db.setTransactionSuccessful();
            // readCursor gives the first row it reads without error, or null when no row matches.
            result = readCursor(cursor);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Add new
	 */
	public synchronized boolean add(TSsbpOffer col)
	{
        // A null offer is rejected before the database is touched.
        if (col == null) {
            return false;
        }

        java.util.Date now = new java.util.Date();
        // One timestamp is used for acquired_date, created_date and last_update, so the three are
        // identical on a new row.
        String strNow      = SSBPUtility.makeUTCDateTimeToString(now);
        // The order of this list fixes the placeholder positions bound below: offerId is 1, status
        // is 13 and last_update is 17.
        List<String> cols  = Arrays.asList(
                COL_OFFER_ID, COL_OFFER_NAME, COL_OFFER_ACTION, COL_OFFER_TEXTS, COL_OFFER_LINKS,
                COL_OFFER_START_AT, COL_OFFER_END_AT, COL_BEACON_ID, COL_GEOFENCE_ID, COL_UUID,
				COL_MAJOR, COL_MINOR, COL_STATUS, COL_ACQUIRED, COL_USED, COL_CREATED, COL_UPDATED);
        String colsStr = " (" + android.text.TextUtils.join(", ", cols) + ")";
        List<String> values = new ArrayList<String>();
        // Adds one ? per column, 17 in all, giving INSERT INTO t_offer (offerId, ..., last_update)
        // VALUES (?, ..., ?).
        for (int ii = 0; ii < cols.size(); ii++) {
            values.add("?");
        }
        String valuesStr = " VALUES (" + android.text.TextUtils.join(", ", values) + ")";
        String commandString = "INSERT INTO " + TABLE_NAME + colsStr + valuesStr;
        values.clear();

        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return false;
            }
        }

        boolean ret = false;
        SQLiteStatement sqlStmt = null;
        try {
            db.beginTransaction();
            // Compiled inside the transaction. If compiling or inserting throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
            sqlStmt = db.compileStatement(commandString);
            // A null text field is stored as NULL.
            DatabaseUtils.bindObjectToProgram(sqlStmt, 1, col.offerId);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 2, col.offerName);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 3, col.offerAction);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 4, col.offerTexts);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 5, col.offerLinks);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 6, col.offerStartAt);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 7, col.offerEndAt);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 8, col.beaconId);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 9, col.geofenceId);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 10, col.uuid);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 11, col.major);
            DatabaseUtils.bindObjectToProgram(sqlStmt, 12, col.minor);
            // Every new row starts with status 0 whatever col.status holds, and used_date gets an
            // empty string rather than NULL.
            sqlStmt.bindLong  (13, 0);		// status
            sqlStmt.bindString(14, strNow);	// COL_ACQUIRED
            sqlStmt.bindString(15, "");	    // COL_USED
            sqlStmt.bindString(16, strNow);	// COL_CREATED
            sqlStmt.bindString(17, strNow);	// COL_UPDATED
            // Nothing here looks for an existing offerId, so calling add twice with the same offer
            // stores two rows.
            sqlStmt.executeInsert();
            db.setTransactionSuccessful();
            // true means only that the insert ran without throwing.
            ret = true;
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (sqlStmt != null) {
                sqlStmt.close();
            }
        }
        return ret;
    }

	/**
	 * Update field.
	 */
	public synchronized boolean update(TSsbpOffer col)
    {
        if (col == null) {
            return false;
        }

        java.util.Date now = new java.util.Date();
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);
        ContentValues val = new ContentValues();
		// As in add(), null fields are stored as NULL.
		val.put(COL_OFFER_NAME, col.offerName);
		val.put(COL_OFFER_ACTION, col.offerAction);
		val.put(COL_OFFER_TEXTS, col.offerTexts);
		val.put(COL_OFFER_LINKS, col.offerLinks);
		val.put(COL_OFFER_START_AT, col.offerStartAt);
		val.put(COL_OFFER_END_AT, col.offerEndAt);
		val.put(COL_BEACON_ID, col.beaconId);
		val.put(COL_GEOFENCE_ID, col.geofenceId);
		val.put(COL_UUID, col.uuid);
		val.put(COL_MAJOR, col.major);
		val.put(COL_MINOR, col.minor);
		// Copied from the object, unlike add, which always writes 0.
		val.put(COL_STATUS, col.status);
        // Only last_update is refreshed. offerId, acquired_date, used_date and created_date are
        // not in the value set, so they keep their stored values.
        val.put(COL_UPDATED, strNow);

        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return false;
            }
        }

        boolean ret = false;
        try {
            db.beginTransaction();
            // Every row with this offerId is rewritten, and the count of changed rows is ignored.
            db.update(TABLE_NAME, val, COL_OFFER_ID + " = ?", new String[]{col.offerId});
            db.setTransactionSuccessful();
            // true even when no row matched, so it does not prove the offer exists; use and remove
            // behave the same way.
            ret = true;
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Use field.
     */
    public synchronized boolean use(String offerId)
    {
        // Needs no offer object: all rows with the offerId get status 1, and used_date and
        // last_update get the same instant.
        java.util.Date now = new java.util.Date();
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);
        ContentValues val = new ContentValues();
        val.put(COL_STATUS, 1);
        val.put(COL_USED, strNow);
        val.put(COL_UPDATED, strNow);

        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return false;
            }
        }

        boolean ret = false;
        try {
            db.beginTransaction();
            db.update(TABLE_NAME, val, COL_OFFER_ID + " = ?", new String[]{offerId});
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Remove with offer_id.
     *
     * @param offerId	offer_id
     * @return true/false. true: Success, false: Fail.
     */
    public synchronized boolean remove(final String offerId)
    {
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return false;
            }
        }

        boolean ret = false;
        try {
            db.beginTransaction();
            // Deletes every row with this offerId and returns true even when none existed.
            db.delete(TABLE_NAME, COL_OFFER_ID + " = ?", new String[]{offerId});
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Remove all.
     */
    public synchronized boolean removeAll()
    {
        if (db == null) {
            try {
                db = this.getWritableDatabase();
            } catch(Exception exp) {
                LogUtil.e(TAG, "", exp);
                return false;
            }
        }

        boolean ret = false;
        try {
            db.beginTransaction();
            // A null where clause deletes all rows but keeps the table. With AUTOINCREMENT, SQLite
            // keeps counting _id from the highest value ever used, so new rows do not reuse old
            // ids.
            db.delete(TABLE_NAME, null, null);
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Read cursors
     */
    private List<TSsbpOffer> readCursors(Cursor cursor)
    {
        // Null, not an empty list, is returned for a null cursor, a cursor with no rows, or a
        // cursor with no _id column.
        List<TSsbpOffer> result = null;
        if (null == cursor) {
            return result;
        }
        if (cursor.getCount() < 1) {
            return result;
        }

        int iId, iOfferId, iOfferName;
		int iAction, iTexts, iLinks, iStartAt, iEndAt;
		int iBeacon, iGeofence, iUuid, iMajor, iMinor;
		int iStatus, iAcquired, iUsed, iCreated, iUpdated;
        // Each column index is looked up once by name before the loop. A column missing from the
        // cursor gives -1, and the matching field keeps its default on every object.
        iId = cursor.getColumnIndex(COL_ID);
        if (iId < 0) {	// error
            return result;
        }
        iOfferId = cursor.getColumnIndex(COL_OFFER_ID);			// OfferId
        iOfferName = cursor.getColumnIndex(COL_OFFER_NAME);		// OfferName
		iAction = cursor.getColumnIndex(COL_OFFER_ACTION);
		iTexts = cursor.getColumnIndex(COL_OFFER_TEXTS);
		iLinks = cursor.getColumnIndex(COL_OFFER_LINKS);
		iStartAt = cursor.getColumnIndex(COL_OFFER_START_AT);
		iEndAt = cursor.getColumnIndex(COL_OFFER_END_AT);
		iBeacon = cursor.getColumnIndex(COL_BEACON_ID);
		iGeofence = cursor.getColumnIndex(COL_GEOFENCE_ID);
		iUuid = cursor.getColumnIndex(COL_UUID);
		iMajor = cursor.getColumnIndex(COL_MAJOR);
		iMinor = cursor.getColumnIndex(COL_MINOR);
		iStatus = cursor.getColumnIndex(COL_STATUS);
        iAcquired = cursor.getColumnIndex(COL_ACQUIRED);
        iUsed = cursor.getColumnIndex(COL_USED);
        iCreated = cursor.getColumnIndex(COL_CREATED);
        iUpdated = cursor.getColumnIndex(COL_UPDATED);

        result = new ArrayList<TSsbpOffer>();
        // The cursor starts before its first row, so this loop visits each row once.
        while (cursor.moveToNext()) {
            // A row that throws is logged and skipped while the others are still returned, so the
            // list can be shorter than getCount.
            try{
				TSsbpOffer col = new TSsbpOffer();
				col._id = cursor.getInt(iId);
				if (iOfferId >= 0)     col.offerId     = cursor.getString(iOfferId);          // OfferId
				if (iOfferName >= 0)   col.offerName   = cursor.getString(iOfferName);        // OfferName
				if (iAction >= 0)      col.offerAction = cursor.getString(iAction);
				if (iTexts >= 0)       col.offerTexts  = cursor.getString(iTexts);
				if (iLinks >= 0)       col.offerLinks  = cursor.getString(iLinks);
				if (iStartAt >= 0)     col.offerStartAt   = cursor.getString(iStartAt);
				if (iEndAt >= 0)       col.offerEndAt     = cursor.getString(iEndAt);
				if (iBeacon >= 0)      col.beaconId    = cursor.getString(iBeacon);
				if (iGeofence >= 0)    col.geofenceId  = cursor.getString(iGeofence);
				if (iUuid >= 0)        col.uuid        = cursor.getString(iUuid);
				if (iMajor >= 0)       col.major       = cursor.getString(iMajor);
				if (iMinor >= 0)       col.minor       = cursor.getString(iMinor);
				if (iStatus >= 0)      col.status      = cursor.getInt(iStatus);
                if (iAcquired >= 0)    col.acquired    = cursor.getString(iAcquired);
                if (iUsed >= 0)        col.used        = cursor.getString(iUsed);
                if (iCreated >= 0)     col.created      = cursor.getString(iCreated);
                if (iUpdated >= 0)     col.updated      = cursor.getString(iUpdated);
				result.add(col);
			} catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }
        return result;
    }

	/**
	 * Read cursor
	 */
	private TSsbpOffer readCursor(Cursor cursor)
	{
		TSsbpOffer result = null;
		if (null == cursor) {
            return result;
        }
		if (cursor.getCount() < 1) {
            return result;
        }

        int iId, iOfferId, iOfferName;
        int iAction, iTexts, iLinks, iStartAt, iEndAt;
        int iBeacon, iGeofence, iUuid, iMajor, iMinor;
        int iStatus, iAcquired, iUsed, iCreated, iUpdated;
        // Same column lookup as readCursors; without an _id column null is returned.
        iId = cursor.getColumnIndex(COL_ID);
        if (iId < 0) {	// error
            return result;
        }
        iOfferId = cursor.getColumnIndex(COL_OFFER_ID);			// OfferId
        iOfferName = cursor.getColumnIndex(COL_OFFER_NAME);		// OfferName
        iAction    = cursor.getColumnIndex(COL_OFFER_ACTION);
        iTexts     = cursor.getColumnIndex(COL_OFFER_TEXTS);
        iLinks     = cursor.getColumnIndex(COL_OFFER_LINKS);
        iStartAt   = cursor.getColumnIndex(COL_OFFER_START_AT);
        iEndAt     = cursor.getColumnIndex(COL_OFFER_END_AT);
        iBeacon    = cursor.getColumnIndex(COL_BEACON_ID);
        iGeofence  = cursor.getColumnIndex(COL_GEOFENCE_ID);
        iUuid      = cursor.getColumnIndex(COL_UUID);
        iMajor     = cursor.getColumnIndex(COL_MAJOR);
        iMinor     = cursor.getColumnIndex(COL_MINOR);
        iStatus    = cursor.getColumnIndex(COL_STATUS);
        iAcquired  = cursor.getColumnIndex(COL_ACQUIRED);
        iUsed      = cursor.getColumnIndex(COL_USED);
        iCreated   = cursor.getColumnIndex(COL_CREATED);
        iUpdated   = cursor.getColumnIndex(COL_UPDATED);

        // Stops at the first row read without error; a row that throws is logged and the next row
        // is tried.
        while (cursor.moveToNext()) {
            try{
                result = new TSsbpOffer();
				result._id = cursor.getInt(iId);
				if (iOfferId >= 0)     result.offerId     = cursor.getString(iOfferId);          // OfferId
				if (iOfferName >= 0)   result.offerName   = cursor.getString(iOfferName);        // OfferName
				if (iAction >= 0)      result.offerAction = cursor.getString(iAction);
				if (iTexts >= 0)       result.offerTexts  = cursor.getString(iTexts);
				if (iLinks >= 0)       result.offerLinks  = cursor.getString(iLinks);
				if (iStartAt >= 0)     result.offerStartAt   = cursor.getString(iStartAt);
				if (iEndAt >= 0)       result.offerEndAt     = cursor.getString(iEndAt);
				if (iBeacon >= 0)      result.beaconId    = cursor.getString(iBeacon);
				if (iGeofence >= 0)    result.geofenceId  = cursor.getString(iGeofence);
				if (iUuid >= 0)        result.uuid        = cursor.getString(iUuid);
				if (iMajor >= 0)       result.major       = cursor.getString(iMajor);
				if (iMinor >= 0)       result.minor       = cursor.getString(iMinor);
				if (iStatus >= 0)      result.status      = cursor.getInt(iStatus);
                if (iAcquired >= 0)    result.acquired    = cursor.getString(iAcquired);
                if (iUsed >= 0)        result.used        = cursor.getString(iUsed);
                if (iCreated >= 0)     result.created     = cursor.getString(iCreated);
                if (iUpdated >= 0)     result.updated     = cursor.getString(iUpdated);
				break;
			} catch (Exception exp) {
				LogUtil.e(TAG, "", exp);
			}
		}
		return result;
	}
}
