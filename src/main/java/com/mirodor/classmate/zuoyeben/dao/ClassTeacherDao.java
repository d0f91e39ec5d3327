/*
 * Manages the classTeacher table's rows for a user through the supplied SQLiteOpenHelper: a delete
 * by userId, and a batch insert of Teacher objects in one transaction.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Teacher;

import java.util.List;

/**
 * <p>
 * Title: 班级和教师信息的操作dao层
 * </p>
 */
public final class ClassTeacherDao {

	private SQLiteOpenHelper openHelper;
	private String tableName;

	public ClassTeacherDao(SQLiteOpenHelper openHelper) {
		if (openHelper == null) {
			throw new SQLiteException("Init ClassTeacherDAO failed: SQLiteOpenHelper is null");
		}
		this.openHelper = openHelper;
		tableName = "classTeacher";
	}

	/**
	 * <p>
	 * Title:根据userId删除classTeacher表中的相关信息
	 * </p>
	 * 
	 * @param userId
	 */
	public int deleteClassTeachersByUser(String userId) {
		SQLiteDatabase dbHelper = openHelper.getReadableDatabase();
		int rtn = -1;

		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = new String[] { userId };

		// Returns the number of rows removed for this user, 0 if there were none.
		rtn = dbHelper.delete(tableName, where, whereArgs);

		return rtn;
	}

	/**
	 * <p>
	 * Title:批量插入班级中老师相关信息
	 * </p>
	 * 
	 * @param infos
	 */
	public boolean insertClassTeachers(List<Teacher> infos) {
		boolean success = false;

		SQLiteDatabase dbHelper = openHelper.getWritableDatabase();

		// All inserts share one transaction; an exception, including the one a null list causes,
		// rolls them back and gives false, while an empty list gives true.
		dbHelper.beginTransaction();
		try {
			for (Teacher info : infos) {

				ContentValues values = info.toContentValues();
				dbHelper.insert(tableName, null, values);
			}

			dbHelper.setTransactionSuccessful();
			success = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.endTransaction();
		}

		return success;
	}

}
