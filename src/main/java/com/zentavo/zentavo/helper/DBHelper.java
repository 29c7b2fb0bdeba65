/*
 * A local SQLite store for recorded activities, their location points and images, chat contacts
 * and chat messages. onCreate builds the five tables, and generic insert, update, delete and
 * blankTable take a table name plus a raw WHERE condition string. The select methods run a
 * caller-supplied SQL query and copy each row, by column name, into a plain row object.
 * insertChats imports a JSON array of messages while skipping ones already stored, and the count
 * and lookup helpers read the chat and users tables. Most methods open the database and close it
 * again before returning.
 */
package com.zentavo.zentavo.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; raising DATABASE_VERSION makes the framework call
     * onUpgrade on the next open.
     */
    private static final String DATABASE_NAME = "zentavo";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = DBHelper.class.getSimpleName();

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Local id is the autoincrement key, separate from activity_id; most measurements are
        // TEXT, so values go in and come out as strings, and selectActivity reads every column
        // here by name, so a rename must be mirrored there.
        String activity_table = "CREATE TABLE IF NOT EXISTS activity (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activity_id INTEGER,"
                + "user_id INTEGER, "
                + "distance TEXT, duration TEXT,"
                + "name TEXT, "
                + "calories TEXT, "
                + "pace TEXT, "
                + "timestamp TEXT,"
                + "sync INTEGER,"
                + "act_type TEXT, "
                + "start_time TEXT, "
                + "stop_time TEXT, "
                + "image TEXT,"
                + "ally_share TEXT,"
                + "fb_share TEXT,"
                + "tw_share TEXT,"
                + "goal_distance TEXT, "
                + "goal_duration TEXT, "
                + "goal_calories TEXT,"
                + "charity_id TEXT, "
                + "sponsor_id TEXT, "
                + "ads_id TEXT)";
        db.execSQL(activity_table);

        // One row per recorded point, tied to its activity by activity_table_id (local id) and
        // activity_id; coordinates and running totals are stored as text.
        String location_table = "CREATE TABLE IF NOT EXISTS locations (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activity_table_id INTEGER,"
                + "activity_id INTEGER, "
                + "long TEXT, "
                + "lat TEXT,"
                + "distance TEXT,"
                + "duration TEXT,"
                + "calories TEXT)";
        db.execSQL(location_table);

        // Images for an activity, linked the same two ways as locations.
        String image_table = "CREATE TABLE IF NOT EXISTS actimages (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "activity_table_id INTEGER,"
                + "activity_id INTEGER, "
                + "image TEXT)";
        db.execSQL(image_table);

        // pk_user_id is the id from outside the device, kept apart from the local autoincrement
        // id; getCoachType matches on it together with type 'C'.
        String user_table = "CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pk_user_id INTEGER, "
                + "name TEXT,"
                + "image TEXT,"
                + "type_title TEXT,"
                + "xmpp_user TEXT, "
                + "last_seen_status TEXT, "
                + "last_msg_status TEXT,"
                + "type TEXT,"
                + "msg_count INTEGER)";
        db.execSQL(user_table);

        // pk_chat_id holds the message id from the imported JSON and is the key insertChats uses
        // to skip duplicates; status and direction drive the unread counts.
        String chat_table = "CREATE TABLE IF NOT EXISTS chat (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pk_chat_id INTEGER,msg_from INTEGER, msg_to INTEGER,"
                + "name TEXT,"
                + "from_type TEXT,"
                + "to_type TEXT,"
                + "xmpp_user TEXT, "
                + "msg_type TEXT,"
                + "direction TEXT,"
                + "file_path TEXT,"
                + "msg TEXT,"
                + "status TEXT,"
                + "msg_timestamp TEXT)";
        db.execSQL(chat_table);

        Log.d(TAG, "Database tables created");
    }

    /**
     * Current Unix time in whole seconds as a decimal string; the integer division truncates, so
     * 5,999 ms gives "5".
     */
    public String getDateTime() {
        java.util.Date date = new java.util.Date();

        long unixTime = date.getTime() / 1000;
        return Long.toString(unixTime);

    }

    /**
     * Every CREATE statement uses IF NOT EXISTS, so rerunning onCreate leaves existing tables,
     * their columns and their rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * Removes all rows but keeps the table; SQLite does not reset an AUTOINCREMENT counter on
     * DELETE, so new ids continue from the old highest. table_name is pasted into the SQL, so it
     * must be a bare table name.
     */
    public void blankTable(String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + table_name);
    }

    /**
     * Returns the new row id, or -1 when insertOrThrow throws; the error is only logged, so
     * callers must test for -1 themselves.
     */
    public long insert(String table, ContentValues data) {
        SQLiteDatabase db = this.getWritableDatabase();
        long Id = -1;
        db.beginTransaction();
        try {
            Id = db.insertOrThrow(table, null, data);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
        } finally {
            // Without setTransactionSuccessful having run, endTransaction rolls back, so a failed
            // insert leaves nothing behind.
            db.endTransaction();
        }
        db.close();
        return Id;
    }

    /**
     * Returns the number of rows changed, not a row id; condition is a raw WHERE clause with no
     * bound arguments, and null updates every row.
     */
    public long update(String table, ContentValues data, String condition) {
        SQLiteDatabase db = this.getWritableDatabase();
        long Id = db.update(table, data, condition, null);
        db.close();
        return Id;
    }

    /**
     * A null condition deletes every row; failures are logged and swallowed, and nothing reports
     * how many rows went.
     */
    public void delete(String table, String condition) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, condition, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while delete" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Maps each row of the caller's query into a DBTableActivity, so the query must return all the
     * columns read below, e.g. "SELECT * FROM activity WHERE sync=0". An empty result gives an
     * empty list, never null; if mapping throws, the rows copied so far are still returned.
     */
    public ArrayList<DBTableActivity> selectActivity(String query) {
        ArrayList<DBTableActivity> data = new ArrayList<DBTableActivity>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            // moveToFirst is false on an empty result, which skips the do-while; the do-while form
            // is needed so the first row is read before moveToNext advances.
            if (c.moveToFirst()) {
                do {
                    DBTableActivity dr = new DBTableActivity();
                    dr.id = c.getInt(c.getColumnIndex("id"));
                    dr.sync = c.getInt(c.getColumnIndex("sync"));
                    dr.activity_id = c.getInt(c.getColumnIndex("activity_id"));
                    dr.user_id = c.getInt(c.getColumnIndex("user_id"));
                    dr.calories = c.getString(c.getColumnIndex("calories"));
                    dr.distance = c.getString(c.getColumnIndex("distance"));
                    dr.duration = c.getString(c.getColumnIndex("duration"));
                    dr.name = c.getString(c.getColumnIndex("name"));
                    dr.pace = c.getString(c.getColumnIndex("pace"));
                    dr.timestamp = c.getString(c.getColumnIndex("timestamp"));
                    dr.act_type = c.getString(c.getColumnIndex("act_type"));
                    dr.start_time = c.getString(c.getColumnIndex("start_time"));
                    dr.stop_time = c.getString(c.getColumnIndex("stop_time"));
                    dr.image = c.getString(c.getColumnIndex("image"));
                    dr.ally_share = c.getString(c.getColumnIndex("ally_share"));
                    dr.fb_share = c.getString(c.getColumnIndex("fb_share"));
                    dr.tw_share = c.getString(c.getColumnIndex("tw_share"));
                    dr.goal_distance = c.getString(c.getColumnIndex("goal_distance"));
                    dr.goal_duration = c.getString(c.getColumnIndex("goal_duration"));
                    dr.goal_calories = c.getString(c.getColumnIndex("goal_calories"));
                    dr.charity_id = c.getString(c.getColumnIndex("charity_id"));
                    dr.sponsor_id = c.getString(c.getColumnIndex("sponsor_id"));
                    dr.ads_id = c.getString(c.getColumnIndex("ads_id"));
                    data.add(dr);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            // Closing in finally releases the cursor even when mapping threw part way through.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return data;
    }

    /**
     * The query must return id, activity_id, distance, lat, long, duration and calories; lat lands
     * in lati and long in longi, and activity_table_id is not copied.
     */
    public ArrayList<DBTableLocation> selectActivityLocations(String query) {
        ArrayList<DBTableLocation> data = new ArrayList<DBTableLocation>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    DBTableLocation dr = new DBTableLocation();
                    dr.id = c.getInt(c.getColumnIndex("id"));
                    dr.activity_id = c.getInt(c.getColumnIndex("activity_id"));
                    dr.distance = c.getString(c.getColumnIndex("distance"));
                    dr.lati = c.getString(c.getColumnIndex("lat"));
                    dr.longi = c.getString(c.getColumnIndex("long"));
                    dr.duration = c.getString(c.getColumnIndex("duration"));
                    dr.calories = c.getString(c.getColumnIndex("calories"));
                    data.add(dr);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return data;
    }

    /**
     * Needs id, activity_id and image in the result; as with the other selects, a failure returns
     * whatever rows were read before it.
     */
    public ArrayList<DBTableActImage> selectActivityImages(String query) {
        ArrayList<DBTableActImage> data = new ArrayList<DBTableActImage>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    DBTableActImage dr = new DBTableActImage();
                    dr.id = c.getInt(c.getColumnIndex("id"));
                    dr.activity_id = c.getInt(c.getColumnIndex("activity_id"));
                    dr.image = c.getString(c.getColumnIndex("image"));
                    data.add(dr);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return data;
    }


    /**
     * Copies every users column except nothing; type_display on the row object is not stored and
     * keeps its default.
     */
    public ArrayList<DBTableUsers> selectUsers(String query) {
        ArrayList<DBTableUsers> data = new ArrayList<DBTableUsers>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    DBTableUsers dr = new DBTableUsers();
                    dr.id = c.getInt(c.getColumnIndex("id"));
                    dr.pk_user_id = c.getInt(c.getColumnIndex("pk_user_id"));
                    dr.image = c.getString(c.getColumnIndex("image"));
                    dr.name = c.getString(c.getColumnIndex("name"));
                    dr.type_title = c.getString(c.getColumnIndex("type_title"));
                    dr.xmpp_user = c.getString(c.getColumnIndex("xmpp_user"));
                    dr.last_seen_status = c.getString(c.getColumnIndex("last_seen_status"));
                    dr.last_msg_status = c.getString(c.getColumnIndex("last_msg_status"));
                    dr.type = c.getString(c.getColumnIndex("type"));
                    dr.msg_count = c.getInt(c.getColumnIndex("msg_count"));
                    data.add(dr);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return data;
    }

    /**
     * id is read with getLong into a boxed Long; dateview and bubblearrow are not columns and keep
     * their constructor defaults.
     */
    public ArrayList<DBTableChats> selectChats(String query) {
        ArrayList<DBTableChats> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                do {
                    DBTableChats dr = new DBTableChats();
                    dr.id = c.getLong(c.getColumnIndex("id"));
                    dr.pk_chat_id = c.getInt(c.getColumnIndex("pk_chat_id"));
                    dr.msg_from = c.getInt(c.getColumnIndex("msg_from"));
                    dr.msg_to = c.getInt(c.getColumnIndex("msg_to"));
                    dr.from_type = c.getString(c.getColumnIndex("from_type"));
                    dr.to_type = c.getString(c.getColumnIndex("to_type"));
                    dr.name = c.getString(c.getColumnIndex("name"));
                    dr.xmpp_user = c.getString(c.getColumnIndex("xmpp_user"));
                    dr.msg_type = c.getString(c.getColumnIndex("msg_type"));
                    dr.direction = c.getString(c.getColumnIndex("direction"));
                    dr.file_path = c.getString(c.getColumnIndex("file_path"));
                    dr.msg = c.getString(c.getColumnIndex("msg"));
                    dr.status = c.getString(c.getColumnIndex("status"));
                    dr.msg_timestamp = c.getString(c.getColumnIndex("msg_timestamp"));
                    data.add(dr);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return data;
    }


    /**
     * All inserts share one transaction, so a missing JSON key or a failed insert rolls back the
     * whole batch and returns false. For each object the id is looked up in pk_chat_id and only
     * unseen messages are inserted; the result is true when at least one newly inserted message
     * came from user_key. Example: three objects, the second already stored, the third sent by
     * user_key, gives two inserts and true.
     */
    public boolean insertChats(JSONArray jLog, String user_key) throws JSONException {
        String tablename = "chat";
        int mylen = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // getReadableDatabase hands back the writable instance already open, so these lookups run
        // inside the same transaction and see rows inserted earlier in this array, which keeps a
        // repeated id within one batch from being stored twice.
        SQLiteDatabase db_sel = this.getReadableDatabase();
        ContentValues values;
        JSONObject obj;
        Cursor cursor;
        boolean record_exists = false;
        boolean updated_record = false;
        db.beginTransaction();
        try {
            mylen = jLog.length();
            for (int i = 0; i < mylen; i++) {
                values = new ContentValues();
                obj = jLog.getJSONObject(i);
                // Reset for every object, otherwise one match would suppress all later inserts.
                record_exists = false;
                //check if record exists inside table
                cursor = db_sel.rawQuery("SELECT * FROM chat WHERE " +
                        "pk_chat_id= ?", new String[]{obj.getString("id")});

                try {
                    // Any matching row is enough; the loop only sets the flag.
                    if (cursor.moveToFirst()) {
                        do {
                            record_exists = true;
                        } while (cursor.moveToNext());
                    }
                } catch (Exception ex) {
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                if (record_exists == false) {
                    values.put("pk_chat_id", obj.getString("id"));
                    values.put("msg_from", obj.getString("msg_from"));
                    values.put("msg_to", obj.getString("msg_to"));
                    values.put("from_type", obj.getString("from_type"));
                    // Imported messages always get to_type "P"; the JSON has no such field here.
                    values.put("to_type", "P");
                    values.put("name", obj.getString("name"));
                    values.put("xmpp_user", obj.getString("xmpp_user"));
                    // JSON keys differ from column names: type goes to msg_type, file to file_path
                    // and timestamp to msg_timestamp.
                    values.put("msg_type", obj.getString("type"));
                    values.put("direction", obj.getString("direction"));
                    values.put("file_path", obj.getString("file"));
                    values.put("msg", obj.getString("msg"));
                    values.put("status", obj.getString("status"));
                    values.put("msg_timestamp", obj.getString("timestamp"));
                    // Compares the sender as a string, ignoring case, against user_key.
                    if (user_key.equalsIgnoreCase(obj.getString("msg_from"))) {
                        updated_record = true;
                    }
                    db.insertOrThrow(tablename, null, values);
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
            // The rollback in finally discards every insert of this batch, so the result must not
            // claim that one of the user's messages was stored.
            updated_record = false;
        } finally {
            db.endTransaction();
        }
        db.close();
        return updated_record;
    }

    /**
     * Counts incoming messages from one sender with the given from_type whose status is not 'S'. A
     * NULL status is not counted, because NULL != 'S' is not true in SQL; COUNT always yields one
     * row, so 0 comes back for no matches or on an error.
     */
    public int getUnreadCount(int from, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        int default_val = 0;
        // from is an int and is concatenated directly, while type is passed as a bound argument.
        Cursor c = db.rawQuery("SELECT COUNT(*) as cnt FROM chat WHERE msg_from=" + from + " " +
                "AND status != 'S' AND from_type=? AND direction='in'", new String[]{String.valueOf(type)});
        try {
            if (c.moveToFirst()) {
                do {
                    default_val = c.getInt(c.getColumnIndex("cnt"));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return default_val;
    }

    /**
     * Same unread rule across all senders and types: direction 'in' and status other than 'S'.
     */
    public int getUnreadCountAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        int default_val = 0;
        Cursor c = db.rawQuery("SELECT COUNT(*) as cnt FROM chat WHERE status != 'S' AND direction='in'", null);
        try {
            if (c.moveToFirst()) {
                do {
                    default_val = c.getInt(c.getColumnIndex("cnt"));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return default_val;
    }

    /**
     * Returns type_title of the users row with this pk_user_id and type 'C', or "" when there is
     * none or the query fails; with several matches the last row read wins.
     */
    public String getCoachType(int coach_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String default_val = "";
        Cursor c = db.rawQuery("SELECT * FROM users WHERE pk_user_id=" + coach_id + " AND type='C'", null);
        try {
            if (c.moveToFirst()) {
                do {
                    default_val = c.getString(c.getColumnIndex("type_title"));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        db.close();
        return default_val;
    }
}
