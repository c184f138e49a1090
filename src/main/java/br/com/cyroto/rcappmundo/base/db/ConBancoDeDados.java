/*
 * Keeps one radio's texts in a local SQLite table and reads them back. insertRadio replaces the
 * whole table with a single row built from a Radio. Each getter reads one named column of the
 * first row through getColumn, which gives an empty string when there is no row or the query
 * fails. onUpgrade is empty, so raising the schema version leaves the table as it is.
 */
package br.com.cyroto.rcappmundo.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyroto.rcappmundo.base.models.Radio;

public class ConBancoDeDados extends SQLiteOpenHelper {
	final static String dbName = "radioControleDB.db";

	public ConBancoDeDados(Context context) {
		super(context, dbName, null, 33);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createDataBase(db);
		} catch (Exception ex) {}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}


	/**
	 * Returns false when the CREATE fails, for example because the table already exists.
	 */
	public boolean createDataBase(SQLiteDatabase db) {

		boolean sucess = false;
		try {
			db.execSQL("CREATE TABLE radio ( _id TEXT PRIMARY KEY, nomefantasia TEXT, texto_sms , logo TEXT, status TEXT, textorotativo TEXT, compartilhamento  TEXT, updated_at TEXT)");
			sucess = true;
		} catch (Exception ex) {}
		return sucess;
	}

	public void insertRadio(Radio r) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues cv = new ContentValues();
			// Recreating the table before each insert keeps exactly one row; if the table is
			// missing, the DROP throws and the catch skips the insert.
			db.execSQL("DROP TABLE radio");
			db.execSQL("CREATE TABLE radio ( _id TEXT PRIMARY KEY, nomefantasia TEXT, texto_sms , logo TEXT, status TEXT, textorotativo TEXT, compartilhamento  TEXT, updated_at TEXT)");

			cv.put("compartilhamento", r.getTextoCompartilhamento());
			cv.put("textorotativo", r.getTextoRotativo());
			cv.put("updated_at", r.getLastUpdated());
			cv.put("nomefantasia", r.getNomeFantasia());
			cv.put("texto_sms", r.getTextoSms());
			cv.put("status", r.getStatus());
			db.insert("radio", "id", cv);
		} catch (Exception ex) {}
	}
	
	private String getColumn(String column){
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor c=db.rawQuery("SELECT * FROM radio", null);
			if(c.getCount()>0)
			{
			 c.moveToFirst();
			 int i=c.getColumnIndex(column);
			 String val=c.getString(i);
			 c.close();
			 return val;
			}
			c.close();
			}catch (SQLiteException ex) {
			   createDataBase(db);
			}
		return "";
	}

	/**
	 * The caller must close the returned cursor; on an empty table moveToFirst fails, so check
	 * getCount before reading.
	 */
	public Cursor getRadio() {
		Cursor cursor;		
			SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery("SELECT  * FROM radio", null);
		cursor.moveToFirst();	
		return cursor;
	}

	public String getDate() {
		return getColumn("updated_at");
	}
	
	public String getSMS() {
		return getColumn("texto_sms");
	}

	public String getCompartilhamento() {
		return getColumn("compartilhamento");
	}

	public String getTextoRotativo() {
		return getColumn("textorotativo");
	}
}
