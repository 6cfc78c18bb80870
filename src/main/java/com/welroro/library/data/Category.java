/*
 * Holds one category row (id, name, icon) and keeps the three fields in step with the category
 * table. Each setter stores its value, then queries the table by that column and fills the other
 * two fields from the first matching row. A SessionsOpenHelper must be supplied, through the
 * constructor or setSoh, before any setter is called. Every lookup opens the database and closes
 * it again afterwards.
 */
package com.welroro.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Category {
	/**
	 * These defaults stay in place until a setter finds a matching row.
	 */
	int categoryId=-1;
	String categoryName="";
	String icon="";
	private SessionsOpenHelper soh;
	public Category(){
		
	}
	public Category(SessionsOpenHelper soh){
		this.soh = soh;
	}
	public int getCategoryId() {
		return categoryId;
	}

	public  void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
		// Without a helper, as after the no-argument constructor, the call throws inside the try;
		// the exception is printed and only the field assigned above changes.
		try{
			SQLiteDatabase db = this.soh.getReadableDatabase();
			String sql = "SELECT * FROM category WHERE category_id="+categoryId;
			Cursor cursorData = db.rawQuery(sql, null);
			// With no matching row the name and icon keep their earlier values, so the object can
			// hold an id that matches no stored category.
			if(cursorData.moveToFirst()){
				this.categoryName = cursorData.getString(cursorData.getColumnIndex("category_name"));
				this.icon = cursorData.getString(cursorData.getColumnIndex("icon"));
			}
			cursorData.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getCategoryName() {
		return categoryName;
	}

	public  void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
		try{
			SQLiteDatabase db = this.soh.getReadableDatabase();
			String sql = "SELECT * FROM category WHERE category_name=?";
			Cursor cursorData = db.rawQuery(sql, new String[]{String.valueOf(categoryName)});
			// When several rows share the name, only the first returned row is read.
			if(cursorData.moveToFirst()){
				this.icon = cursorData.getString(cursorData.getColumnIndex("icon"));
				this.categoryId = cursorData.getInt(cursorData.getColumnIndex("category_id"));
			}
			cursorData.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getIcon() {
		return icon;
	}

	public  void setIcon(String icon) {
		this.icon = icon;
		try{
			SQLiteDatabase db = this.soh.getReadableDatabase();
			String sql = "SELECT * FROM category WHERE icon=?";
			Cursor cursorData = db.rawQuery(sql, new String[]{String.valueOf(icon)});
			if(cursorData.moveToFirst()){
				this.categoryId = cursorData.getInt(cursorData.getColumnIndex("category_id"));
				this.categoryName = cursorData.getString(cursorData.getColumnIndex("category_name"));
			}
			cursorData.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public SessionsOpenHelper getSoh() {
		return soh;
	}

	public void setSoh(SessionsOpenHelper soh) {
		this.soh = soh;
	}
	
}
