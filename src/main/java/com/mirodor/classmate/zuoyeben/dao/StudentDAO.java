/*
 * Writes the student table through the given SQLiteOpenHelper: one method deletes the rows of a
 * userId and asmId pair, and the other bulk-inserts StudentInfo rows.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;

import java.util.List;

public final class StudentDAO {

	private SQLiteOpenHelper dbHelper;
	private String tableName;

	/**
	 * A null helper throws here, so every method below can use dbHelper without a check.
	 */
	public StudentDAO(SQLiteOpenHelper openHelper) {
		if (openHelper == null)
			throw new SQLiteException(
					"Init UserClassDAO failed: SQLiteOpenHelper is null");
		dbHelper = openHelper;
		tableName = "student";
	}

	public void deleteByUserAndAsmId(String userId, String asmId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId", "asmId" });
		String[] whereArgs = { userId, asmId };
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * All inserts share one transaction. A thrown exception, including the one from a null list,
	 * skips setTransactionSuccessful, so endTransaction rolls back the whole batch and the error
	 * is only printed.
	 */
	public void insertAll(List<StudentInfo> info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (StudentInfo item : info) {
				db.insert(tableName, null, item.toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
