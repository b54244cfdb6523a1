/*
 * Stores beacon records in one SQLite table, t_beacon, and offers lookups, inserts, updates and
 * deletes on it through one shared helper instance. Callers get the helper from getInstance. Each
 * data method then opens the database handle on first use, keeps it in the db field and runs its
 * statement inside its own transaction. Reads pass their Cursor to readCursors, readUuidCursors or
 * readCursor, which copy columns into TSsbpBeacon objects or strings by looking up each column
 * index by name. The data methods and dropDatabase are synchronized on the helper, so calls on one
 * instance run one at a time, and the data methods log caught exceptions and return an empty list,
 * null or false instead of throwing.
 */
package com.lanvitia.ssbp.lite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper Class for database
 */
public class SsbpBeaconDbHelper extends SQLiteOpenHelper {

    /**
     * Passed as the tag to LogUtil.e in every log call made by this helper.
     */
    private static final String TAG = SsbpBeaconDbHelper.class.getSimpleName() + " - ";
    //データベース名
    private static final String DATABASE_NAME = "ssbp_beacon.db";
    //データベースバージョン
    private static final int DATABASE_VERSION = 1;

    /**
     * The single shared helper: getInstance creates it, and dropDatabase resets it to null after
     * the file is deleted, so the next getInstance call builds a fresh helper.
     */
    private static SsbpBeaconDbHelper instance = null;
    /**
     * Creation is lazy and guarded by the class lock. The context passed on the first call is the
     * one the helper is built with; contexts passed later are ignored until dropDatabase clears
     * the instance.
     */
    public static synchronized SsbpBeaconDbHelper getInstance(Context context) {
        if (instance == null) {
            //DBヘルパー インスタンス生成
            instance = new SsbpBeaconDbHelper(context);
        }
        return instance;
    }

    /**
     * The handle is opened lazily by the first method that needs it and then kept and reused by
     * every later call, until dropDatabase closes it.
     */
    protected SQLiteDatabase db = null;

    /**
     * 生成される場合は、SsbpBeaconDbHelper.instanceのみ
     * @param context アプリケーションコンテキスト
     */
    private SsbpBeaconDbHelper(Context context) {
        // No CursorFactory is given, so queries use the default cursor. SQLiteOpenHelper compares
        // DATABASE_VERSION with the version stored in the file to decide between onCreate and
        // onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every query and statement in this class acts on this one table.
     */
    private static final String TABLE_NAME = "t_beacon";

    /*
     * カラム名
     */
    private static final String COL_ID = "_id";
    /**
     * beaconId is not declared unique in the schema. update and remove select rows by it, so they
     * act on every row that shares a beaconId.
     */
    private static final String COL_BEACON_ID = "beaconId";
    private static final String COL_BEACON_NAME = "beaconName";
    /**
     * Together with major and minor this forms the key that findByBeacon matches on; getUuidList
     * returns the distinct values of this column.
     */
    private static final String COL_UUID = "uuid";
    private static final String COL_MAJOR = "major";
    private static final String COL_MINOR = "minor";
    private static final String COL_PROXIMITY = "proximity";
    private static final String COL_LOCAL_NAME = "localName";
    private static final String COL_MODULE_ID = "moduleId";
    /**
     * Coordinates are stored as text and cast to real only inside the ORDER BY of
     * getNearLocationList. add stores '' when a coordinate is missing, and that query's WHERE
     * clause excludes such rows.
     */
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_FACILITY_ID = "facilityId";
    private static final String COL_FLOOR_ID = "floorId";
    private static final String COL_RELATIVE_X = "relativeX";
    private static final String COL_RELATIVE_Y = "relativeY";
    private static final String COL_ACTIONS = "actions";
    private static final String COL_BATTERY_LEVEL = "batteryLevel";
    private static final String COL_BATTERY_STATUS = "batteryStatus";
    private static final String COL_RSSI = "rssi";
    private static final String COL_DISTANCE = "distance";
    /**
     * Both timestamps come from SSBPUtility.makeUTCDateTimeToString. add sets both to the same
     * value, while update rewrites only last_update.
     */
    private static final String COL_CREATED = "created_date";
    private static final String COL_UPDATED = "last_update";

    /**
     * Fragments of the CREATE TABLE statement, joined in numeric order by onCreate. Every fragment
     * ends with ', ' except SQL_CREATE24, which closes the column list, so a new column has to go
     * before it and keep that trailing separator.
     */
    private static final String SQL_CREATE1 = "create table " + TABLE_NAME;
    /**
     * SQLite fills _id through autoincrement, and neither add nor update binds it. readCursors and
     * readCursor read nothing from a result set that lacks this column.
     */
    private static final String SQL_CREATE2 = " (" +
            COL_ID + " integer primary key autoincrement not null, ";
    /**
     * The not null columns (beaconId, uuid, major, minor, proximity, facilityId, floorId) make an
     * insert or update fail when a null reaches them. For this reason add stores null or empty
     * uuid, facilityId and floorId as ''.
     */
    private static final String SQL_CREATE3 = COL_BEACON_ID + " text not null, ";
    private static final String SQL_CREATE4 = COL_BEACON_NAME + " text, ";
    private static final String SQL_CREATE5 = COL_UUID + " text not null, ";
    private static final String SQL_CREATE6 = COL_MAJOR + " text not null, ";
    private static final String SQL_CREATE7 = COL_MINOR + " text not null, ";
    private static final String SQL_CREATE8 = COL_PROXIMITY + " integer not null, ";
    private static final String SQL_CREATE9 = COL_LOCAL_NAME + " text, ";
    private static final String SQL_CREATE10 = COL_MODULE_ID + " text, ";
    private static final String SQL_CREATE11 = COL_LATITUDE + " text, ";
    private static final String SQL_CREATE12 = COL_LONGITUDE + " text, ";
    private static final String SQL_CREATE13 = COL_ALTITUDE + " text, ";
    private static final String SQL_CREATE14 = COL_FACILITY_ID + " text not null, ";
    private static final String SQL_CREATE15 = COL_FLOOR_ID + " text not null, ";
    /**
     * The default of 0 applies only when an insert leaves the column out. add always binds every
     * column, so its rows never take these defaults.
     */
    private static final String SQL_CREATE16 = COL_RELATIVE_X + " integer not null default 0, ";
    private static final String SQL_CREATE17 = COL_RELATIVE_Y + " integer not null default 0, ";
    private static final String SQL_CREATE18 = COL_ACTIONS + " text, ";
    private static final String SQL_CREATE19 = COL_BATTERY_LEVEL + " integer not null default 0, ";
    private static final String SQL_CREATE20 = COL_BATTERY_STATUS + " integer not null default 0, ";
    private static final String SQL_CREATE21 = COL_RSSI + " integer not null default 0, ";
    /**
     * The declared type "double" gives the column real affinity in SQLite; readers fetch it with
     * getDouble.
     */
    private static final String SQL_CREATE22 = COL_DISTANCE + " double not null default 0, ";
    private static final String SQL_CREATE23 = COL_CREATED + " text, ";
    private static final String SQL_CREATE24 = COL_UPDATED + " text);";

    /**
     * SQLiteOpenHelper calls this when the first getWritableDatabase call finds no database file,
     * so it runs once per file, before the first data method continues.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //テーブル生成コマンド
        String SQL = SQL_CREATE1 + SQL_CREATE2 + SQL_CREATE3 + SQL_CREATE4 + SQL_CREATE5 + SQL_CREATE6 +
                SQL_CREATE7 + SQL_CREATE8 + SQL_CREATE9 + SQL_CREATE10 + SQL_CREATE11 + SQL_CREATE12 +
                SQL_CREATE13 + SQL_CREATE14 + SQL_CREATE15 + SQL_CREATE16 + SQL_CREATE17 + SQL_CREATE18 +
                SQL_CREATE19 + SQL_CREATE20 + SQL_CREATE21 + SQL_CREATE22 + SQL_CREATE23 +
                SQL_CREATE24;

        // Logs the assembled statement before it runs, so the exact schema text can be checked in
        // the log.
        LogUtil.e(TAG, "DatabaseHelper.onCreate() SQL = " + SQL, null);
        //DBのテーブル生成
        try {
            // An exception is only logged. The helper still opens, and later statements against
            // the missing table then fail inside their own try blocks and return an empty list,
            // null or false.
            db.execSQL(SQL);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        }
    }

    /**
     * DATABASE_VERSION is 1 and this body is empty, so raising the version would run this method
     * and leave the existing table and its rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //バージョンアップ処理は無し
    }

    /**
     * DB破棄
     * @param context アプリケーションコンテキスト
     */
    public synchronized void dropDatabase(Context context) {
        // The cached handle is closed before the delete so no open connection remains on the file.
        // deleteDatabase also removes the journal and related files. Exceptions here are
        // swallowed.
        try {
            //DB閉じる
            if (db != null) {
                db.close();
                // With db null, a later data call on this object reopens through
                // getWritableDatabase, which recreates the table via onCreate. instance is cleared
                // only when deleteDatabase reports success; otherwise getInstance keeps returning
                // this helper.
                db = null;
            }
            //DB削除
            if (SQLiteDatabase.deleteDatabase(context.getDatabasePath(DATABASE_NAME))) {
                //インスタンスごと破棄
                instance = null;
            }
        } catch (Exception e) {
        }
    }

    //---------------
    // Read
    //---------------

    /**
     * 全件取得
     * @return ビーコン情報のリスト(0件の場合は要素数が0のリスト)
     */
    public synchronized List<TSsbpBeacon> getAll(){
        // Returns every row sorted by beaconId as text. An empty table, a failure to open the
        // database or a query error each give an empty list, never null.
        List<TSsbpBeacon> result = new ArrayList<>();
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            // This lazy open is repeated in every data method: the first call opens the database
            // (and creates it for a new file), and later calls reuse the handle kept in db.
            if (db == null) {
                // The writable handle serves reads as well, so every method shares one connection.
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            // Returning here, before beginTransaction, means the finally block below never calls
            // endTransaction without a matching begin.
            return result;
        }
        //SELECT
        try {
            // The transaction is marked successful right after the cursor is obtained. The cursor
            // is read before endTransaction runs in finally, and it is closed only after that.
            db.beginTransaction();
            // A null column list selects all columns. readCursors needs this because it reads
            // nothing when _id is absent.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COL_BEACON_ID);
            db.setTransactionSuccessful();
            //結果読み込み
            readCursors(cursor, result);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            // endTransaction commits when setTransactionSuccessful was reached and rolls back
            // otherwise; it also runs when the query threw.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        //結果リターン
        return result;
    }

    /**
     * UUIDのリストを取得
     * @return  UUID のリスト(0件の場合は要素数が0のリスト)
     */
    public synchronized List<String> getUuidList(){
        // Returns each distinct uuid once. The query has no ORDER BY, so the list order is
        // whatever SQLite produces for the grouping.
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return result;
        }
        //SELECT
        try {
            db.beginTransaction();
            // Only uuid is selected, and GROUP BY folds duplicates: three rows sharing one uuid
            // yield a single entry. Rows added without a uuid, which add stores as '', yield one
            // '' entry.
            cursor = db.query(TABLE_NAME, new String[]{COL_UUID}, null, null, COL_UUID, null, null);
            db.setTransactionSuccessful();
            //結果読み込み
            readUuidCursors(cursor, result);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        //結果リターン
        return result;
    }

    /**
     * 指定の緯度経度から近いものを指定の件数分だけ取得
     * @param count 取得件数
     * @param latitude  緯度
     * @param longitude 経度
     * @return  指定の緯度経度から近い順の情報のリスト(0件の場合は要素数が0のリスト)
     */
    @SuppressWarnings("all")
    public synchronized List<TSsbpBeacon> getNearLocationList(int count, String latitude, String longitude){
        // Returns up to count rows nearest the given point. Nearness is the sum of squared degree
        // differences on each axis, not a distance over the globe.
        List<TSsbpBeacon> result = new ArrayList<>();
        Cursor cursor = null;

        //件数チェック
        if (count < 0) {
            count = 0;
        } else if (count > 20) {
            count = 20;
        }
        //緯度経度チェック
        boolean chkLat = SSBPUtility.isCreatable(latitude);
        boolean chkLng = SSBPUtility.isCreatable(longitude);
        // Both coordinates must pass SSBPUtility.isCreatable. If either fails, the empty list is
        // returned before the db handle is opened or touched.
        if ((!chkLat) || (!chkLng)) {
            return result;
        }

        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return result;
        }

        try {
            // The WHERE clause drops rows whose latitude or longitude is null or ''. The ORDER BY
            // computes (lat - latitude)^2 + (lng - longitude)^2 with the columns cast to real and
            // sorts ascending. For a query point of 35.0, 139.0 and a row at 35.1, 139.2, that is
            // 0.01 + 0.04 = 0.05. Leaving out the square root does not change the order. The LIMIT
            // is formatted with Locale.US so its digits stay ASCII whatever the device locale.
            db.beginTransaction();
            //WHERE句
            String strWhere = COL_LATITUDE + " is not null and " + COL_LATITUDE + " <> '' and " +
                    COL_LONGITUDE + " is not null and " + COL_LONGITUDE + " <> ''";
            //ORDER BY句
            String strOrder = String.format(Locale.getDefault(), "((cast(%s as real) - %s) * (cast(%s as real) - %s)) + ((cast(%s as real) - %s) * (cast(%s as real) - %s))",
                    COL_LATITUDE, latitude, COL_LATITUDE, latitude, COL_LONGITUDE, longitude, COL_LONGITUDE, longitude);
            //LIMIT
            String strLimit = String.format(Locale.US, "%d", count);
            //SELECT
            cursor = db.query(TABLE_NAME, null, strWhere, null, null, null, strOrder, strLimit);
            db.setTransactionSuccessful();
            //Cursorから結果を読み込み
            readCursors(cursor, result);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        //結果リターン
        return result;
    }

    /**
     * beaconID 指定で取得
     * @param beaconId beaconID
     * @return  指定の情報
     */
    public synchronized TSsbpBeacon findByBeaconID(String beaconId){
        // Returns the first row whose beaconId equals the argument, or null when none matches or
        // the database cannot be opened. A null argument makes the bind throw, which is caught and
        // also gives null.
        TSsbpBeacon result = null;
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return null;
        }
        //SELECT
        try {
            db.beginTransaction();
            //WHERE句
            String strWhere = COL_BEACON_ID + " = ?";
            //SELECT
            cursor = db.query(TABLE_NAME, null, strWhere, new String[]{beaconId}, null, null, null);
            db.setTransactionSuccessful();
            //Cursorから結果を読み込み
            result = readCursor(cursor);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        //結果リターン
        return result;
    }

    /**
     * UUID, Major, Minor 指定で取得
     * @param uuid  UUID
     * @param major major ID
     * @param minor minor ID
     * @return  指定の情報
     */
    public synchronized TSsbpBeacon findByBeacon(String uuid, String major, String minor){
        // uuid, major and minor must all match exactly as text. A null in any of them fails at
        // binding and gives null.
        TSsbpBeacon result = null;
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return null;
        }
        //SELECT
        try {
            db.beginTransaction();
            //WHERE句
            String strWhere = COL_UUID + " = ? and " + COL_MAJOR + " = ? and " + COL_MINOR + " = ?";
            //SELECT
            cursor = db.query(TABLE_NAME, null, strWhere, new String[]{uuid, major, minor}, null, null, null);
            db.setTransactionSuccessful();
            //Cursorから結果を読み込み
            result = readCursor(cursor);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        //結果リターン
        return result;
    }

    /**
     * 端末名 指定で取得
     * @param localName 端末名
     * @return  指定の情報
     */
    public synchronized TSsbpBeacon findByLocalName(String localName){
        // add stores a missing local name as '', so passing '' matches every beacon added without
        // one and returns the first of them.
        TSsbpBeacon result = null;
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return null;
        }
        //SELECT
        try {
            db.beginTransaction();
            //WHERE句
            String strWhere = COL_LOCAL_NAME + " = ?";
            cursor = db.query(TABLE_NAME, null, strWhere, new String[]{localName}, null, null, null);
            db.setTransactionSuccessful();
            //Cursorから結果を読み込み
            result = readCursor(cursor);
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        //結果リターン
        return result;
    }

    /**
     * Module ID 指定で取得
     * @param moduleId Module ID
     * @return  指定の情報
     */
    public synchronized TSsbpBeacon findByModuleID(String moduleId){
        // Follows the same lookup pattern as findByLocalName, on moduleId. An empty argument
        // likewise matches rows that were added without a module id.
        TSsbpBeacon result = null;
        Cursor cursor = null;
        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return null;
        }
        //SELECT
        try {
            db.beginTransaction();
            //WHERE句
            String strWhere = COL_MODULE_ID + " = ?";
            cursor = db.query(TABLE_NAME, null, strWhere, new String[]{moduleId}, null, null, null);
            db.setTransactionSuccessful();
            //Cursorから結果を読み込み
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

    //----------
    // 追加
    //----------

    /**
     * データ追加(登録)
     * @param col ビーコン情報
     * @return true: 成功, false: 失敗
     */
    public synchronized boolean add(TSsbpBeacon col) {
        // Inserts one row built from col. The result is true only when executeInsert ran and the
        // transaction was marked successful. col is changed in place: it gets fresh created and
        // updated values, and a null beaconName becomes ''.
        boolean ret = false;
        if (col == null) {
            return ret;
        }

        //現在日時取得
        Date now = new Date();
        // Both timestamps take the same instant, so a freshly added row has created_date equal to
        // last_update.
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);
        col.created = strNow;
        col.updated = strNow;
        // bindString rejects null, so a null beaconName is replaced before binding. beaconId,
        // major and minor get no such replacement; a null in any of them makes the bind throw,
        // which is logged and gives false.
        if (col.beaconName == null) {
            col.beaconName = "";
        }

        //SQL生成
        List<String> cols = Arrays.asList(COL_BEACON_ID, COL_BEACON_NAME, COL_UUID, COL_MAJOR, COL_MINOR,
                COL_PROXIMITY, COL_LOCAL_NAME, COL_MODULE_ID, COL_LATITUDE, COL_LONGITUDE, COL_ALTITUDE,
                COL_FACILITY_ID, COL_FLOOR_ID, COL_RELATIVE_X, COL_RELATIVE_Y, COL_ACTIONS, COL_BATTERY_LEVEL,
                COL_BATTERY_STATUS, COL_RSSI, COL_DISTANCE, COL_CREATED, COL_UPDATED);

        // Builds "INSERT INTO t_beacon (beaconId, ..., last_update) VALUES (?, ..., ?)" with one
        // placeholder per entry in cols, 22 in all. The bind indexes below follow the order of
        // cols, so adding or moving a column means renumbering every bind after it.
        String colsStr = " (" + TextUtils.join(", ", cols) + ")";
        List<String> values = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            values.add("?");
        }
        String valuesStr = " VALUES (" + TextUtils.join(", ", values) + ")";
        String commandString =  "INSERT INTO " + TABLE_NAME  + colsStr + valuesStr;
        // The placeholder list was needed only to build valuesStr, so it is emptied once the
        // command text is complete.
        values.clear();

        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        //INSERT
        SQLiteStatement sqlStmt = null;
        try {
            db.beginTransaction();
            // The statement is compiled inside the transaction, and finally closes it after
            // endTransaction whether or not the insert succeeded.
            sqlStmt = db.compileStatement(commandString);
            sqlStmt.bindString(1, col.beaconId);
            sqlStmt.bindString(2, col.beaconName);
            // Null and empty optional strings are both bound as '', so these columns never hold
            // NULL after add, and a later read returns '' for a value that was missing.
            if (TextUtils.isEmpty(col.uuid)) {
                sqlStmt.bindString(3, "");
            } else {
                sqlStmt.bindString(3, col.uuid);
            }
            sqlStmt.bindString(4, col.major);
            sqlStmt.bindString(5, col.minor);
            // proximity and the other integer fields are bound with bindLong, which widens each
            // value to a 64-bit long; SQLite stores them as integers.
            sqlStmt.bindLong(6, col.proximity);
            if (TextUtils.isEmpty(col.localName)) {
                sqlStmt.bindString(7, "");
            } else {
                sqlStmt.bindString(7, col.localName);
            }
            if (TextUtils.isEmpty(col.moduleId)) {
                sqlStmt.bindString(8, "");
            } else {
                sqlStmt.bindString(8, col.moduleId);
            }
            if (TextUtils.isEmpty(col.latitude)) {
                sqlStmt.bindString(9, "");
            } else {
                sqlStmt.bindString(9, col.latitude);
            }
            if (TextUtils.isEmpty(col.longitude)) {
                sqlStmt.bindString(10, "");
            } else {
                sqlStmt.bindString(10, col.longitude);
            }
            if (TextUtils.isEmpty(col.altitude)) {
                sqlStmt.bindString(11, "");
            } else {
                sqlStmt.bindString(11, col.altitude);
            }
            if (TextUtils.isEmpty(col.facilityId)) {
                sqlStmt.bindString(12, "");
            } else {
                sqlStmt.bindString(12, col.facilityId);
            }
            if (TextUtils.isEmpty(col.floorId)) {
                sqlStmt.bindString(13, "");
            } else {
                sqlStmt.bindString(13, col.floorId);
            }
            sqlStmt.bindLong(14, col.relativeX);
            sqlStmt.bindLong(15, col.relativeY);
            if (TextUtils.isEmpty(col.actions)) {
                sqlStmt.bindString(16, "");
            } else {
                sqlStmt.bindString(16, col.actions);
            }
            sqlStmt.bindLong(17, col.batteryLevel);
            sqlStmt.bindLong(18, col.batteryStatus);
            sqlStmt.bindLong(19, col.rssi);
            sqlStmt.bindDouble(20, col.distance);
            sqlStmt.bindString(21, col.created);
            sqlStmt.bindString(22, col.updated);
            // executeInsert returns the new _id, but the value is not kept, so col._id is
            // unchanged after the call.
            sqlStmt.executeInsert();
            db.setTransactionSuccessful();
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

    //----------
    // 更新
    //----------

    /**
     * 情報更新
     * @param col ビーコン情報
     * @return true: 成功, false: 失敗
     */
    public synchronized boolean update(TSsbpBeacon col) {
        // Rewrites every column except _id, beaconId and created_date on the rows whose beaconId
        // equals col.beaconId, and stamps last_update with the current time. Unlike add, this
        // method leaves col's own updated field as it was.
        boolean ret = false;
        if (col == null) {
            return ret;
        }

        //現在日時取得
        Date now = new Date();
        String strNow = SSBPUtility.makeUTCDateTimeToString(now);

        // ContentValues stores a null field as SQL NULL. A null uuid, major, minor, facilityId or
        // floorId therefore breaks a not null constraint, and the update returns false; add would
        // have stored '' instead.
        ContentValues val = new ContentValues();
        val.put(COL_BEACON_NAME, col.beaconName);
        val.put(COL_UUID, col.uuid);
        val.put(COL_MAJOR, col.major);
        val.put(COL_MINOR, col.minor);
        val.put(COL_PROXIMITY, col.proximity);
        val.put(COL_LOCAL_NAME, col.localName);
        val.put(COL_MODULE_ID, col.moduleId);
        val.put(COL_LATITUDE, col.latitude);
        val.put(COL_LONGITUDE, col.longitude);
        val.put(COL_ALTITUDE, col.altitude);
        val.put(COL_FACILITY_ID, col.facilityId);
        val.put(COL_FLOOR_ID, col.floorId);
        val.put(COL_RELATIVE_X, col.relativeX);
        val.put(COL_RELATIVE_Y, col.relativeY);
        val.put(COL_ACTIONS, col.actions);
        val.put(COL_BATTERY_LEVEL, col.batteryLevel);
        val.put(COL_BATTERY_STATUS, col.batteryStatus);
        val.put(COL_RSSI, col.rssi);
        val.put(COL_DISTANCE, col.distance);
        val.put(COL_UPDATED, strNow);

        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        //UPDATE
        try {
            db.beginTransaction();
            // The count of changed rows is not checked, so a beaconId that matches nothing still
            // returns true with nothing written.
            db.update(TABLE_NAME, val, COL_BEACON_ID + " = ?", new String[]{col.beaconId});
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
     * 指定のデータを削除
     * @param beaconID  BeaconID
     * @return true: 成功, false: 失敗
     */
    public synchronized boolean remove(String beaconID) {
        // Deletes every row with the given beaconId. true means the statement ran, including when
        // no row matched; a null beaconID fails at binding and gives false.
        boolean ret = false;

        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        //DB削除
        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, COL_BEACON_ID + " = ?", new String[]{beaconID});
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
     *  全データ削除
     *
     * @return true: 成功, false: 失敗
     */
    public synchronized boolean removeAll() {
        // Empties the table but keeps the table and the database file; dropDatabase removes the
        // file itself. Because _id uses AUTOINCREMENT, new rows continue numbering from the
        // highest _id ever used, not from 1.
        boolean ret = false;

        //DBオブジェクト取得
        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
        } catch (Exception exp) {
            LogUtil.e(TAG, "", exp);
            return false;
        }

        //DB削除
        try {
            db.beginTransaction();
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
     * Cursor から DB結果をオブジェクトに読み込み (UUIDのみ)
     * @param cursor    DB結果カーソル
     * @param result    読み込み結果格納先
     */
    private void readUuidCursors(Cursor cursor, List<String> result) {
        // Appends each row's uuid to result in cursor order. A null cursor, an empty one or a
        // missing uuid column adds nothing, and a row that throws while being read is logged and
        // skipped.
        if (cursor == null) {
            return;
        }
        // getCount runs the query and returns the row count, so an empty result stops here before
        // any column lookup.
        if (cursor.getCount() < 1) {
            return;
        }

        int indexUuid = cursor.getColumnIndex(COL_UUID);

        //全件読み込みしてObjectに設定
        while (cursor.moveToNext()) {
            try {
                if (indexUuid >= 0) {
                    result.add(cursor.getString(indexUuid));
                }
            } catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }
    }

    /**
     * Cursor から DB結果をオブジェクトに読み込み（全カラム）
     * @param cursor    DB結果カーソル
     * @param result    読み込み結果格納先
     */
    private void readCursors(Cursor cursor, List<TSsbpBeacon> result) {
        // Appends one new TSsbpBeacon per row and keeps whatever result already held. Reading
        // starts at the cursor's current position, which for a fresh query is before the first
        // row, so moveToNext visits every row.
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() < 1) {
            return;
        }

        // _id is the only required column; without it nothing is read. Every other column is
        // optional, and a missing one leaves that field as a newly constructed TSsbpBeacon has it.
        int indexId = cursor.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return;
        }

        // Indexes are looked up once by name, so the column order in the query does not matter.
        int indexBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int indexBeaconName = cursor.getColumnIndex(COL_BEACON_NAME);
        int indexUuid = cursor.getColumnIndex(COL_UUID);
        int indexMajor = cursor.getColumnIndex(COL_MAJOR);
        int indexMinor = cursor.getColumnIndex(COL_MINOR);
        int indexProximity = cursor.getColumnIndex(COL_PROXIMITY);
        int indexLocalName = cursor.getColumnIndex(COL_LOCAL_NAME);
        int indexModuleId = cursor.getColumnIndex(COL_MODULE_ID);
        int indexLatitude = cursor.getColumnIndex(COL_LATITUDE);
        int indexLongitude = cursor.getColumnIndex(COL_LONGITUDE);
        int indexAltitude = cursor.getColumnIndex(COL_ALTITUDE);
        int indexFacilityId = cursor.getColumnIndex(COL_FACILITY_ID);
        int indexFloorId = cursor.getColumnIndex(COL_FLOOR_ID);
        int indexRelativeX = cursor.getColumnIndex(COL_RELATIVE_X);
        int indexRelativeY = cursor.getColumnIndex(COL_RELATIVE_Y);
        int indexActions = cursor.getColumnIndex(COL_ACTIONS);
        int indexBatteryLevel = cursor.getColumnIndex(COL_BATTERY_LEVEL);
        int indexBatteryStatus = cursor.getColumnIndex(COL_BATTERY_STATUS);
        int indexRssi = cursor.getColumnIndex(COL_RSSI);
        int indexDistance = cursor.getColumnIndex(COL_DISTANCE);
        int indexCreated = cursor.getColumnIndex(COL_CREATED);
        int indexUpdated = cursor.getColumnIndex(COL_UPDATED);

        //全件読み込みしてObjectに設定
        while (cursor.moveToNext()) {
            // Each row is built inside its own try, so a row that throws is logged and left out
            // while later rows are still read.
            try {
                TSsbpBeacon col = new TSsbpBeacon();
                col._id = cursor.getInt(indexId);

                if (indexBeaconId >= 0) {
                    col.beaconId = cursor.getString(indexBeaconId);
                }
                if (indexBeaconName >= 0) {
                    col.beaconName = cursor.getString(indexBeaconName);
                }
                if (indexUuid >= 0) {
                    col.uuid = cursor.getString(indexUuid);
                }
                if (indexMajor >= 0) {
                    col.major  = cursor.getString(indexMajor);
                }
                if (indexMinor >= 0) {
                    col.minor = cursor.getString(indexMinor);
                }
                if (indexProximity >= 0) {
                    col.proximity = cursor.getInt(indexProximity);
                }
                if (indexLocalName >= 0) {
                    col.localName = cursor.getString(indexLocalName);
                }
                if (indexModuleId >= 0) {
                    col.moduleId  = cursor.getString(indexModuleId);
                }
                if (indexLatitude >= 0) {
                    col.latitude = cursor.getString(indexLatitude);
                }
                if (indexLongitude >= 0) {
                    col.longitude = cursor.getString(indexLongitude);
                }
                if (indexAltitude >= 0) {
                    col.altitude = cursor.getString(indexAltitude);
                }
                if (indexFacilityId >= 0) {
                    col.facilityId = cursor.getString(indexFacilityId);
                }
                if (indexFloorId >= 0) {
                    col.floorId = cursor.getString(indexFloorId);
                }
                if (indexRelativeX >= 0) {
                    col.relativeX = cursor.getInt(indexRelativeX);
                }
                if (indexRelativeY >= 0) {
                    col.relativeY = cursor.getInt(indexRelativeY);
                }
                if (indexActions >= 0) {
                    col.actions = cursor.getString(indexActions);
                }
                if (indexBatteryLevel >= 0) {
                    col.batteryLevel = cursor.getInt(indexBatteryLevel);
                }
                if (indexBatteryStatus >= 0) {
                    col.batteryStatus = cursor.getInt(indexBatteryStatus);
                }
                if (indexRssi >= 0) {
                    col.rssi = cursor.getInt(indexRssi);
                }
                if (indexDistance >= 0) {
                    col.distance = cursor.getDouble(indexDistance);
                }
                if (indexCreated >= 0) {
                    col.created = cursor.getString(indexCreated);
                }
                if (indexUpdated >= 0) {
                    col.updated = cursor.getString(indexUpdated);
                }
                //リストに追加
                result.add(col);
            } catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }
    }

    /**
     * Cursor から DB結果をオブジェクトに読み込み（先頭１件のみ取得）
     * @param cursor    DB結果カーソル
     */
    private TSsbpBeacon readCursor(Cursor cursor) {
        // Returns the first row that reads without an exception. It returns null when the cursor
        // is null or empty, when it lacks _id, or when every row throws.
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() < 1) {
            return null;
        }
        // A single object is filled for each attempt and returned at the first row that completes;
        // later matching rows are never read.
        TSsbpBeacon result = new TSsbpBeacon();

        int indexId = cursor.getColumnIndex(COL_ID);
        if (indexId < 0) {
            return null;
        }

        int indexBeaconId = cursor.getColumnIndex(COL_BEACON_ID);
        int indexBeaconName = cursor.getColumnIndex(COL_BEACON_NAME);
        int indexUuid = cursor.getColumnIndex(COL_UUID);
        int indexMajor = cursor.getColumnIndex(COL_MAJOR);
        int indexMinor = cursor.getColumnIndex(COL_MINOR);
        int indexProximity = cursor.getColumnIndex(COL_PROXIMITY);
        int indexLocalName = cursor.getColumnIndex(COL_LOCAL_NAME);
        int indexModuleId = cursor.getColumnIndex(COL_MODULE_ID);
        int indexLatitude = cursor.getColumnIndex(COL_LATITUDE);
        int indexLongitude = cursor.getColumnIndex(COL_LONGITUDE);
        int indexAltitude = cursor.getColumnIndex(COL_ALTITUDE);
        int indexFacilityId = cursor.getColumnIndex(COL_FACILITY_ID);
        int indexFloorId = cursor.getColumnIndex(COL_FLOOR_ID);
        int indexRelativeX = cursor.getColumnIndex(COL_RELATIVE_X);
        int indexRelativeY = cursor.getColumnIndex(COL_RELATIVE_Y);
        int indexActions = cursor.getColumnIndex(COL_ACTIONS);
        int indexBatteryLevel = cursor.getColumnIndex(COL_BATTERY_LEVEL);
        int indexBatteryStatus = cursor.getColumnIndex(COL_BATTERY_STATUS);
        int indexRssi = cursor.getColumnIndex(COL_RSSI);
        int indexDistance = cursor.getColumnIndex(COL_DISTANCE);
        int indexCreated = cursor.getColumnIndex(COL_CREATED);
        int indexUpdated = cursor.getColumnIndex(COL_UPDATED);

        //読み込みに成功した最初の1件をObjectに設定
        while (cursor.moveToNext()) {
            try {
                result._id = cursor.getInt(indexId);

                if (indexBeaconId >= 0) {
                    result.beaconId = cursor.getString(indexBeaconId);
                }
                if (indexBeaconName >= 0) {
                    result.beaconName = cursor.getString(indexBeaconName);
                }
                if (indexUuid >= 0) {
                    result.uuid = cursor.getString(indexUuid);
                }
                if (indexMajor >= 0) {
                    result.major  = cursor.getString(indexMajor);
                }
                if (indexMinor >= 0) {
                    result.minor = cursor.getString(indexMinor);
                }
                if (indexProximity >= 0) {
                    result.proximity = cursor.getInt(indexProximity);
                }
                if (indexLocalName >= 0) {
                    result.localName = cursor.getString(indexLocalName);
                }
                if (indexModuleId >= 0) {
                    result.moduleId  = cursor.getString(indexModuleId);
                }
                if (indexLatitude >= 0) {
                    result.latitude = cursor.getString(indexLatitude);
                }
                if (indexLongitude >= 0) {
                    result.longitude = cursor.getString(indexLongitude);
                }
                if (indexAltitude >= 0) {
                    result.altitude = cursor.getString(indexAltitude);
                }
                if (indexFacilityId >= 0) {
                    result.facilityId = cursor.getString(indexFacilityId);
                }
                if (indexFloorId >= 0) {
                    result.floorId = cursor.getString(indexFloorId);
                }
                if (indexRelativeX >= 0) {
                    result.relativeX = cursor.getInt(indexRelativeX);
                }
                if (indexRelativeY >= 0) {
                    result.relativeY = cursor.getInt(indexRelativeY);
                }
                if (indexActions >= 0) {
                    result.actions = cursor.getString(indexActions);
                }
                if (indexBatteryLevel >= 0) {
                    result.batteryLevel = cursor.getInt(indexBatteryLevel);
                }
                if (indexBatteryStatus >= 0) {
                    result.batteryStatus = cursor.getInt(indexBatteryStatus);
                }
                if (indexRssi >= 0) {
                    result.rssi = cursor.getInt(indexRssi);
                }
                if (indexDistance >= 0) {
                    result.distance = cursor.getDouble(indexDistance);
                }
                if (indexCreated >= 0) {
                    result.created = cursor.getString(indexCreated);
                }
                if (indexUpdated >= 0) {
                    result.updated = cursor.getString(indexUpdated);
                }
                // Success returns at once, so at most one row is consumed when the first row reads
                // cleanly.
                return result;
            } catch (Exception exp) {
                LogUtil.e(TAG, "", exp);
            }
        }
        // Reached only when every row threw while being read, or when moveToNext found no row.
        return null;
    }

}
