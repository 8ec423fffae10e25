/*
 * Stores favorite songs in a local SQLite table, one row per id, dodatek and balik, plus an
 * integer life value that splits the rows into groups. getRows reads one group back as Favorites
 * objects. insertRow and deleteRow write single rows and do nothing while the static works flag is
 * false. fixFavorite and getRows set that flag to true when they finish without an exception.
 * onUpgrade and upgrade both drop the table and create it empty again, so every stored favorite is
 * lost.
 */
package evtebex.kancional;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{
	public static final String TABLE = "favorites", ID = "id", DODATEK = "dodatek", BALIK = "balik", LIFE = "life", DB_NAME = "Favorites.db";
	/**
	 * Static, so one flag gates writes for every DBHelper instance at once.
	 */
	static boolean works = true;

	public DBHelper(Context c) {
		super(c, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String sql = "create table " + TABLE + " (" + ID + " TEXT, " + DODATEK + " TEXT, " + BALIK + " TEXT, " + LIFE + " integer)";
		sqLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
		this.onCreate(sqLiteDatabase);
	}

	public void upgrade() {
		SQLiteDatabase database = this.getWritableDatabase();
		// Calls onUpgrade directly, so the table is cleared whatever version is stored; the 0 and
		// 1 are not checked.
		onUpgrade(database, 0, 1);
		database.close();
	}

	/**
	 * Rewrites every row with dodatek in lower case: each row is deleted by an exact match on all
	 * four columns and inserted again with only dodatek changed, so ("12", "A", pkg, 0) becomes
	 * ("12", "a", pkg, 0). Any exception is printed, the remaining rows stay as they are, and
	 * works is not set.
	 */
	public void fixFavorite() {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			Cursor cursor = database.rawQuery("select " + ID + ", " + DODATEK + ", " + BALIK + "," + LIFE + " from " + TABLE, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String dodatek = cursor.getString(cursor.getColumnIndex(DODATEK));
				String id = cursor.getString(cursor.getColumnIndex(ID));
				String balik = cursor.getString(cursor.getColumnIndex(BALIK));
				int life = cursor.getInt(cursor.getColumnIndex(LIFE));

				deleteRow(id, dodatek, balik, life);
				insertRow(id, dodatek.toLowerCase(), balik, life);

				cursor.moveToNext();
			}
			cursor.close();
			works = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true in every case, even when works is false and nothing is written, so the result
	 * says nothing about success.
	 */
	public boolean insertRow(String id, String dodatek, String balik, int life) {
		if (works) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ID, id);
			values.put(DODATEK, dodatek);
			values.put(BALIK, balik);
			values.put(LIFE, life);

			db.insert(TABLE, null, values);
		}
		return true;
	}

	public void deleteRow(String id, String dodatek, String balik, int life) {
		if (works) {
			SQLiteDatabase db = this.getWritableDatabase();
			// All four columns must match, so life is passed as its decimal text; every matching
			// row, duplicates included, is deleted.
			db.delete(TABLE, ID + " = ? and " + DODATEK + " = ? and " + BALIK + " = ? and " + LIFE + " = ?", new String[]{id, dodatek, balik, Integer.toString(life)});
		}
	}

	public ArrayList<Favorites> getRows(int life) {
		ArrayList<Favorites> toReturn = new ArrayList<Favorites>();
		try {
			SQLiteDatabase database = this.getReadableDatabase();
			// life is an int turned into decimal text, so it can sit in the SQL directly. On an
			// empty table moveToFirst finds no row, isAfterLast is already true, and the loop adds
			// nothing.
			Cursor cursor = database.rawQuery("select " + ID + ", " + DODATEK + ", " + BALIK + " from " + TABLE + " WHERE " + LIFE + " = " + Integer.toString(life), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String dodatek = cursor.getString(cursor.getColumnIndex(DODATEK));
				String id = cursor.getString(cursor.getColumnIndex(ID));
				String balik = cursor.getString(cursor.getColumnIndex(BALIK));

				toReturn.add(new Favorites(id, dodatek, balik, life));
				cursor.moveToNext();
			}
			cursor.close();
			works = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the rows read before it are still returned.
		return toReturn;
	}

	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}
}
