/*
 * Opens the SQLite database that holds a citylist table of city names with their air-quality
 * index, level and pollutant, and creates that table on first open.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressLint("NewApi")
public class DBConnection extends SQLiteOpenHelper {

	public DBConnection(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);// 第一个参数为上下文对象，name为数据库名，
											// factory为游标工厂，这里始终传null，version代表数据库版本
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns city_id; the other columns hold free text.
		String create_history_sql = "CREATE TABLE citylist(city_id integer primary key autoincrement,city_name varchar(20),aqi varchar(20),level varchar(20),pollutant varchar(50))";
		db.execSQL(create_history_sql);
		Log.d("appManger", "oncreat");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each upgrade drops citylist and recreates it empty, so rows stored under the old version
		// are lost.
		String delSql = "DROP TABLE citylist";
		db.execSQL(delSql);
		String create_history_sql = "CREATE TABLE citylist(city_id integer primary key autoincrement,city_name varchar(20),aqi varchar(20),level varchar(20),pollutant varchar(50))";
		db.execSQL(create_history_sql);
		Log.d("db", "upgrade");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
