/*
 * Stores per-day record lists in a local SQLite database, with one table for date records and one
 * for symptom items, and each row is tagged with a caller-supplied timestamp string in its date
 * column. A single shared helper comes from init, which also creates the Gson used to store each
 * item's sub-item list as JSON text, so init must run before the symptom methods. Every insert,
 * select and clear method opens the database itself and closes it before returning. The select
 * methods read columns by position, so they depend on the column order declared in onCreate.
 */
package com.ixtenia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtenia.android.beans.RecordDate;
import com.ixtenia.android.beans.RecordItem;
import com.ixtenia.android.beans.RecordSubItem;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DB_NAME = "ixtenia.db";
	public final static String RECORDS_SYMPTOM = "records_symptom";//体征数据表
	public final static String RECORDS_DATE = "records_date";//记录数据表
	/**
	 * Each method reassigns this handle and closes it again, so it is not kept open between calls.
	 */
	private SQLiteDatabase db;
	private static DBHelper mInstance = null;
	private static Gson gson;

	/**
	 * Only the first call creates the helper and the Gson instance; on later calls the context
	 * passed in is ignored and the existing helper is returned.
	 */
	public static DBHelper init(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
			gson = new Gson();
		}
		return mInstance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column positions 0 to 4 are _id, date, is_examination, current_time and is_tips;
		// selectDateRecord reads positions 2 to 4 into the record.
		String CREATE_RECORDS_DATE = "CREATE TABLE " + RECORDS_DATE + "("
				+ "_id INTEGER PRIMARY KEY," + "date TEXT,"
				+ "is_examination TEXT," + "current_time TEXT,"
				+ "is_tips TEXT);";
		db.execSQL(CREATE_RECORDS_DATE);
		// Positions 0 to 7 are _id, id, value, type, unit, name, child and date; child holds the
		// sub-item list as JSON text.
		String CREATE_RECORDS_SYMPTOM = "CREATE TABLE " + RECORDS_SYMPTOM
				+ "(_id INTEGER PRIMARY KEY," + "id INTEGER," + "value TEXT,"
				+ "type INTEGER," + "unit TEXT," + "name TEXT," + "child TEXT,"
				+ "date TEXT);";
		db.execSQL(CREATE_RECORDS_SYMPTOM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds one row per list element, all with the same timeStamp. Rows already stored under that
	 * stamp are kept, so inserting the same list twice stores it twice.
	 */
	public void insertDateRecord(List<RecordDate> recordDates, String timeStamp) {
		db = this.getWritableDatabase();
		for (RecordDate rd : recordDates) {
			ContentValues c = new ContentValues();
			c.put("date", timeStamp);
			c.put("is_examination", rd.getIs_examination());
			c.put("current_time", rd.getCurrent_time());
			c.put("is_tips", rd.getIs_tips());
			db.insert(RECORDS_DATE, null, c);
		}
		db.close();
	}

	public List<RecordDate> selectDateRecord(String timeStamp) {
		db = this.getReadableDatabase();
		// String.valueOf turns a null stamp into the text "null", so a null argument matches only
		// rows whose date column is the text "null".
		Cursor c = db.rawQuery("SELECT * FROM " + RECORDS_DATE
				+ " where date=?", new String[] { String.valueOf(timeStamp) });
		List<RecordDate> records = new ArrayList<RecordDate>();
		try {
			while (c.moveToNext()) {
				RecordDate record = new RecordDate();
				// Position 1 (date) is only logged and is not copied into the record.
				record.setIs_examination(c.getString(2));
				record.setCurrent_time(c.getString(3));
				record.setIs_tips(c.getString(4));
				records.add(record);
				Log.i("Cursor", c.getString(1) + "::" + c.getString(2) + "::"
						+ c.getString(3) + "::" + c.getString(4));
			}
		} catch (Exception e) {
			// If reading fails, the error is printed and reported, and the records read so far are
			// still returned.
			e.printStackTrace();
			CrashHandler.trackLog(e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return records;
	}

	public void clearDateRecord() {
		db = getWritableDatabase();
		db.delete(RECORDS_DATE, null, null);
		db.close();
	}

	/**
	 * A null stamp deletes every symptom row; any other value deletes only the rows with that
	 * date.
	 */
	public void clearSymptomRecord(String stamp) {
		db = getWritableDatabase();
		if (stamp != null) {
			db.delete(RECORDS_SYMPTOM, "date=?", new String[] { stamp });
		} else {
			db.delete(RECORDS_SYMPTOM, null, null);
		}
		db.close();
	}

	public void insertSymptomRecord(List<RecordItem> recordItems,
			String timeStamp) {
		db = this.getWritableDatabase();
		for (RecordItem ri : recordItems) {
			ContentValues c = new ContentValues();
			c.put("date", timeStamp);
			c.put("id", ri.getId());
			c.put("value", ri.getValue());
			c.put("type", ri.getType());
			c.put("unit", ri.getUnit());
			c.put("name", ri.getName());
			// Gson writes a null child list as the text "null", and reading it back yields a null
			// list.
			c.put("child", gson.toJson(ri.getChild()));
			db.insert(RECORDS_SYMPTOM, null, c);
			Log.i("database_mama", "insertSymptomRecord: " + timeStamp + "::"
					+ ri.getValue());
		}
		db.close();
	}

	public List<RecordItem> selectSymptomRecord(String timeStamp) {
		db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + RECORDS_SYMPTOM
				+ " where date=?", new String[] { String.valueOf(timeStamp) });
		List<RecordItem> records = new ArrayList<RecordItem>();
		try {
			while (c.moveToNext()) {
				RecordItem ri = new RecordItem();
				// Reads positions 1 to 6 in table order; position 7 (date) is not read back.
				ri.setId(c.getInt(1));
				ri.setValue(c.getString(2));
				ri.setType(c.getInt(3));
				ri.setUnit(c.getString(4));
				ri.setName(c.getString(5));
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds
				// RecordSubItem elements rather than generic maps.
				Type type = new TypeToken<List<RecordSubItem>>() {
				}.getType();
				List<RecordSubItem> subItems = gson.fromJson(c.getString(6),
						type);
				ri.setChild(subItems);
				records.add(ri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return records;
	}

}
