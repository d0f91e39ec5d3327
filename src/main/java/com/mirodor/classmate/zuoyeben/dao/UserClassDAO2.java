/*
 * Keeps a user's class memberships in the userClass table. queryByUserId maps each row into a
 * ClassInfo, including an isDefault flag parsed from text, and updateByUserAndClassId changes
 * chosen columns of one user and class row. insertAll and deleteByUserId write and clear rows.
 * Every method takes the database from the shared helper on each call.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;

import java.util.LinkedList;
import java.util.List;

public final class UserClassDAO2 {

	private SQLiteOpenHelper dbHelper;
	private String tableName;

	public UserClassDAO2(SQLiteOpenHelper openHelper) {
		if (openHelper == null)
			throw new SQLiteException(
					"Init UserClassDAO failed: SQLiteOpenHelper is null");
		dbHelper = openHelper;
		tableName = "userClass";
	}

	public List<ClassInfo> queryByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null,
				null);
		// The result is null only for a null cursor; an empty result yields an empty list.
		if (cursor == null)
			return null;
		List<ClassInfo> classInfos = new LinkedList<ClassInfo>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			ClassInfo info = new ClassInfo();
			// Fields whose column is missing (index -1) keep the value a new ClassInfo starts
			// with.
			int index = cursor.getColumnIndex("classId");
			info.setClassId(index == -1 ? info
					.getClassId() : cursor.getString(index));

			index = cursor.getColumnIndex("className");
			info.setClassName(index == -1 ? info
					.getClassName() : cursor.getString(index));

			index = cursor.getColumnIndex("classRole");
			info.setClassRole(index == -1 ? info
					.getClassRole() : cursor.getString(index));

			index = cursor.getColumnIndex("entranceYear");
			info.setEntranceYear(index == -1 ? info
					.getEntranceYear() : cursor.getString(index));

			index = cursor.getColumnIndex("isDefault");
			info.setDefault(index == -1 ? info
					.isDefault() : Boolean.parseBoolean(cursor.getString(index)));

			index = cursor.getColumnIndex("schoolId");
			info.setSchoolId(index == -1 ? info
					.getSchoolId() : cursor.getString(index));

			index = cursor.getColumnIndex("schoolName");
			info.setSchoolName(index == -1 ? info
					.getSchoolName() : cursor.getString(index));

			index = cursor.getColumnIndex("userId");
			info.setUserId(index == -1 ? info
					.getUserId() : cursor.getString(index));
			classInfos.add(info);
		}
		cursor.close();
		return classInfos;
	}

	/**
	 * 等效于 
	 * UPDATE table_name  
	 * SET column1=value1,column2=value2  
	 * WHERE some_column=some_value 
	 * 
	 * @param values ContentValues
	 * @param userId
	 * @param classId
	 */
	public void updateByUserAndClassId(ContentValues values, String userId,
			String classId) {
		// Only the columns present in values are changed. The row is matched on both userId and
		// classId, passed to whereArgs in that order, and the count of changed rows returned by
		// db.update is not passed on.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId",
				"classId" });
		String[] whereArgs = { userId, classId };
		db.update(tableName, values, where, whereArgs);
	}

	/**
	 * There is one transaction per call. An exception before setTransactionSuccessful rolls back
	 * the whole list and is only printed, while a row SQLite rejects makes insert return -1 and
	 * the others still commit.
	 */
	public void insertAll(List<ClassInfo> info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ClassInfo item : info) {
				db.insert(tableName, null, item.toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		db.delete(tableName, where, whereArgs);
	}
}
