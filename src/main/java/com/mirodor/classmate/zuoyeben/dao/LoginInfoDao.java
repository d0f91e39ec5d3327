/*
 * Persists login accounts in the loginInfo table, looked up by the account column. Writes take raw
 * ContentValues, so the column names come from the caller. Reads map each row to an Account
 * through toLoginInfoList, which closes the cursor.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Account;

import java.util.LinkedList;
import java.util.List;

public final class LoginInfoDao {

	private SQLiteOpenHelper dbHelper;
	
	private String tableName;
	
	public LoginInfoDao(SQLiteOpenHelper dbHelper){
		if(dbHelper==null){
			throw new SQLiteException("Init LoginInfoDAO failed: SQLiteOpenHelper is null");
		}else{
			this.dbHelper=dbHelper;
			this.tableName="loginInfo";
		}
	}
	
	/**
	 * Returns the number of rows whose account matches; 0 means nothing was updated.
	 */
	public int updateLoginInfo(ContentValues fieldsValue,String account){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		String whereClause=AppUtils.buildWhereClause(new String[]{"account"});
		String[] whereArgs={account};
		int rows=database.update(tableName, fieldsValue, whereClause, whereArgs);
		return rows;
	}
	
	/**
	 * Inserts the values exactly as given; returns the new row ID, or -1 on error.
	 */
	public long insertLoginInfo(ContentValues fieldsValue){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		long row=database.insert(tableName, null, fieldsValue);
		return row;
	}
	
	/**
	 * Returns the first matching Account, or null when nothing matches or the cursor is null.
	 */
	public Account findLoginInfoByAccount(String account){
		String selection=AppUtils.buildWhereClause(new String[]{"account"});
		String[] selectionArgs={account};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		List<Account> result=LoginInfoDao.toLoginInfoList(database.query(tableName, null, selection, selectionArgs, null, null, null));
		if(result!=null&&result.size()>0){
			return result.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Copies account, password, userId and userName as strings into a new Account per row. A
	 * missing column leaves that field at the Account's initial value. An empty cursor yields an
	 * empty list, and the cursor is closed once the loop ends.
	 */
	private static List<Account> toLoginInfoList(Cursor cursor){
		if(cursor==null){
			return null;
		}else{
			List<Account> result=new LinkedList<Account>();
			int columnIndex=-1;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Account info=new Account();
				columnIndex=cursor.getColumnIndex("account");
				info.setAccount(columnIndex==-1?info.getAccount():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("password");
				info.setPassword(columnIndex==-1?info.getPassword():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("userId");
				info.setUserId(columnIndex==-1?info.getUserId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("userName");
				info.setUserName(columnIndex==-1?info.getUserName():cursor.getString(columnIndex));
				result.add(info);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}
}
