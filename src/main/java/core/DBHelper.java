/*
 * Wraps the city database in small read and write calls. Each call opens a database from the same
 * DBConnection and closes it before returning, so no handle is held between calls. Reads run a SQL
 * string from the caller and pick columns by name, so the query must select the columns each
 * method reads. addOrUpdate combines query and add to insert a row only when its city is not yet
 * stored.
 */
package core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 数据库操作类，封装了数据库一些常用操作
 */
@SuppressLint("NewApi")
public class DBHelper {

	DBConnection dbConnection;

	public DBHelper(Context ctx, String dbName) {

		// Passing version 2 means a database stored at version 1 is dropped and recreated empty by
		// onUpgrade on its next open.
		dbConnection = new DBConnection(ctx, dbName, null, 2);

		Log.d("appManager", "create dbhelper");
	}

	public void add(String table, ContentValues cv) {
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		db.insert(table, null, cv);
		db.close();

	}

	// 查询
	public List<String> query(String sql) {
		Log.d("appManager", "query:" + sql);
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> li = new ArrayList<String>();
		while (c != null && c.moveToNext()) {
			Log.d("appManager", "result");
			li.add(c.getString(c.getColumnIndex("city_name")));
			Log.d("appManager", c.getString(c.getColumnIndex("city_name")));
			Log.d("appManager", "result");
		}
		c.close();
		db.close();
		return li;
	}

	// 查询 城市污染源
	public List<String> query2(String sql) {
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> li = new ArrayList<String>();
		while (c != null && c.moveToNext()) {
			li.add(c.getString(c.getColumnIndex("pollutant")));
		}
		c.close();
		db.close();
		return li;
	}

	// 查询pm
	public HashMap<String, String> queryPM(String sql) {
		SQLiteDatabase db = dbConnection.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		HashMap<String, String> map = new HashMap<String, String>();
		// Each row overwrites the same three keys, so with two matching rows the map holds the
		// second row's values, and with none it stays empty.
		while (c != null && c.moveToNext()) {
			map.put("aqi", c.getString(c.getColumnIndex("aqi")));
			map.put("level", c.getString(c.getColumnIndex("level")));
			map.put("pollutant", c.getString(c.getColumnIndex("pollutant")));
		}
		c.close();
		db.close();
		return map;
	}

	// 没有城市名或该城市尚未记录时插入
	public void addOrUpdate(String table, ContentValues cv) {
		// A missing city_name always inserts; otherwise each single quote in the name is doubled
		// for the SQL literal, so Xi'an becomes Xi''an.
		if (cv.get("city_name") == null
				|| query("select * from " + table
						+ " where city_name='"
						+ String.valueOf(cv.get("city_name")).replace("'", "''")
						+ "'").size() <= 0) {
			add(table, cv);
		}
	}

	public void del(String table, String name) {
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		String sql = "delete from '" + table + "' where city_name = '"
				+ String.valueOf(name).replace("'", "''") + "'";
		db.execSQL(sql);
		db.close();
	}

	public void update(String sql) {
		SQLiteDatabase db = dbConnection.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
}
