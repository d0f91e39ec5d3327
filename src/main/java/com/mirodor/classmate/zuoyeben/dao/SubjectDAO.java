/*
 * Reads, deletes and bulk-inserts rows of the subject table keyed by userId. queryByUserId maps
 * each cursor row into a SubjectInfo, deleteByUserId clears a user's rows, and insertAll adds a
 * list in one transaction. A caller can therefore replace a user's subjects by deleting and then
 * inserting.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;

import java.util.LinkedList;
import java.util.List;

public final class SubjectDAO {

	private SQLiteOpenHelper dbHelper;
	private String tableName;

	public SubjectDAO(SQLiteOpenHelper openHelper) {
		if (openHelper == null)
			throw new SQLiteException(
					"Init UserClassDAO failed: SQLiteOpenHelper is null");
		dbHelper = openHelper;
		tableName = "subject";
	}

	public List<SubjectInfo> queryByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The column names and whereArgs are listed in the same order, so each value binds to its
		// column.
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null,
				null);
		// A null cursor gives null, while a query with no matches gives an empty list, because
		// moveToFirst on an empty cursor leaves isAfterLast true.
		if (cursor == null)
			return null;
		List<SubjectInfo> subjectInfos = new LinkedList<SubjectInfo>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			SubjectInfo info = new SubjectInfo();
			int index = cursor.getColumnIndex("userId");
			// When a column is absent (index -1), the field keeps whatever value a new SubjectInfo
			// starts with.
			info.setUserId(index == -1 ? info.getUserId()
					: cursor.getString(index));

			index = cursor.getColumnIndex("subjectId");
			info.setSubjectId(index == -1 ? info
					.getSubjectId() : cursor.getString(index));

			index = cursor.getColumnIndex("subjectName");
			info.setSubjectName(index == -1 ? info
					.getSubjectName() : cursor.getString(index));
			subjectInfos.add(info);
		}
		cursor.close();
		return subjectInfos;
	}

	public void deleteByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * A thrown exception rolls back every row of this call and is only printed.
	 * SQLiteDatabase.insert reports a rejected row by returning -1, so that row is skipped while
	 * the rest still commit.
	 */
	public void insertAll(List<SubjectInfo> info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (SubjectInfo item : info) {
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
