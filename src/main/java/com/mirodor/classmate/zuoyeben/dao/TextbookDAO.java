/*
 * Stores a user's textbook list in the textbook table. queryByUserId turns every matching row into
 * a TextbookInfo carrying textbook, school and subject ids and names, deleteByUserId removes them,
 * and insertAll writes a list inside one transaction. Each call fetches the database from the
 * helper, so the DAO keeps only the helper and the table name.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

import java.util.LinkedList;
import java.util.List;

public final class TextbookDAO {

	private SQLiteOpenHelper dbHelper;
	private String tableName;

	public TextbookDAO(SQLiteOpenHelper openHelper) {
		if (openHelper == null)
			throw new SQLiteException(
					"Init UserClassDAO failed: SQLiteOpenHelper is null");
		dbHelper = openHelper;
		tableName = "textbook";
	}

	public List<TextbookInfo> queryByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null,
				null);
		// The result is null only when the cursor itself is null; no matching rows gives an empty
		// list.
		if (cursor == null)
			return null;
		List<TextbookInfo> textbookInfos = new LinkedList<TextbookInfo>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TextbookInfo info = new TextbookInfo();
			int index = cursor.getColumnIndex("userId");
			// Six columns are copied the same way. A missing column (index -1) leaves the field at
			// TextbookInfo's initial value instead of calling getString(-1).
			info.setUserId(index == -1 ? info.getUserId()
					: cursor.getString(index));

			index = cursor
					.getColumnIndex("textbookId");
			info.setTextbookId(index == -1 ? info
					.getTextbookId() : cursor.getString(index));

			index = cursor
					.getColumnIndex("textbookName");
			info.setTextbookName(index == -1 ? info
					.getTextbookName() : cursor.getString(index));
			
			index = cursor.getColumnIndex("schoolId");
			info.setSchoolId(index == -1 ? info
					.getSchoolId() : cursor.getString(index));
			
			index = cursor.getColumnIndex("schoolName");
			info.setSchoolName(index == -1 ? info
					.getSchoolName() : cursor.getString(index));
			
			index = cursor.getColumnIndex("subjectId");
			info.setSubjectId(index == -1 ? info
					.getSubjectId() : cursor.getString(index));
			textbookInfos.add(info);
		}
		cursor.close();
		return textbookInfos;
	}

	public void deleteByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * A thrown exception leaves the loop before setTransactionSuccessful, so endTransaction
	 * discards every insert of this call. A row SQLite rejects makes insert return -1, which is
	 * ignored, so the other rows still commit.
	 */
	public void insertAll(List<TextbookInfo> info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (TextbookInfo item : info) {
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
