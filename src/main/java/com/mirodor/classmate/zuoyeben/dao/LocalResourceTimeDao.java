/*
 * Stores per-user, per-class timestamps in the localResourceTime table. Inserts take a
 * ClassSyncRecord, and lookups return the first row for a user and class. Deletes can target one
 * class or all of a user's classes. Query cursors are mapped and closed by
 * toLocalResourceTimeList.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.ClassSyncRecord;

import java.util.LinkedList;
import java.util.List;

public final class LocalResourceTimeDao {

	private SQLiteOpenHelper dbHelper;
	
	private String tableName;
	
	public LocalResourceTimeDao(SQLiteOpenHelper dbHelper){
		if(dbHelper==null){
			throw new SQLiteException("Init LocalResourceTimeDAO failed: SQLiteOpenHelper is null");
		}else{
			this.dbHelper=dbHelper;
			// Every method works on this one table name, fixed here.
			this.tableName="localResourceTime";
		}
	}
	
	/**
	 * Returns the new row ID, or -1 when SQLite reports an error.
	 */
	public long insertLocalResourceTime(ClassSyncRecord record){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		ContentValues fieldsValue=record.toContentValues();
		long row=database.insert(tableName, null, fieldsValue);
		return row;
	}
	
	/**
	 * Returns null when no row matches or the cursor is null; with several matches, the first
	 * returned row is used.
	 */
	public ClassSyncRecord findLocalResourceTime(String userId,String classId){
		String selection=AppUtils.buildWhereClause(new String[]{"userId","classId"});
		String[] selectionArgs={userId,classId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		List<ClassSyncRecord> result=toLocalResourceTimeList(database.query(tableName, null, selection, selectionArgs, null, null, null));
		if(result!=null&&result.size()>0){
			return result.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * classId must not be null, since equals is called on it. Returns the count of deleted rows;
	 * for example, user "7" with class "3" removes only rows having both values.
	 */
	public int deleteByUserAndClass(String userId,String classId){
		// classId "0" removes the records of every class of the user
		if(classId.equals("0")){
			SQLiteDatabase database=dbHelper.getWritableDatabase();
			String selection=AppUtils.buildWhereClause(new String[]{"userId"});
			String args[]={userId};
			return database.delete(tableName, selection, args);
		}else{
			SQLiteDatabase database=dbHelper.getWritableDatabase();
			String selection=AppUtils.buildWhereClause(new String[]{"userId","classId"});
			String args[]={userId,classId};
			return database.delete(tableName, selection, args);
		}
	}
	
	/**
	 * Reads all three columns with getInt, although lookups bind userId and classId as strings. An
	 * absent column leaves the record's initial value in place. An empty cursor gives an empty
	 * list, and the cursor is closed before returning.
	 */
	private static List<ClassSyncRecord> toLocalResourceTimeList(Cursor cursor){
		if(cursor==null){
			return null;
		}else{
			List<ClassSyncRecord> result=new LinkedList<ClassSyncRecord>();
			int columnIndex=-1;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				ClassSyncRecord record=new ClassSyncRecord();
				columnIndex=cursor.getColumnIndex("userId");
				record.setUserId(columnIndex==-1?record.getUserId():cursor.getInt(columnIndex));
				columnIndex=cursor.getColumnIndex("classId");
				record.setClassId(columnIndex==-1?record.getClassId():cursor.getInt(columnIndex));
				columnIndex=cursor.getColumnIndex("lastUpdateTime");
				record.setLastUpdateTime(columnIndex==-1?record.getLastUpdateTime():cursor.getInt(columnIndex));
				result.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}
}
