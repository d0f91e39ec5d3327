/*
 * Stores and reads Chapter rows in the chapter table through the given SQLiteOpenHelper, keyed by
 * userId. insertChapters writes a whole list inside one transaction, listChaptersByUser maps each
 * row back to a Chapter by column name, and deleteChaptersByUser clears a user's rows.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Chapter;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Title: 章节信息处理的dao层
 * </p>
 * 
 */
public final class ChapterDao {

	private SQLiteOpenHelper openHelper;
	private String tableName;

	public ChapterDao(SQLiteOpenHelper openHelper) {
		if (openHelper == null) {
			throw new SQLiteException("Init ChapterDAO failed: SQLiteOpenHelper is null");
		}
		this.openHelper = openHelper;
		tableName = "chapter";
	}

	/**
	 * 批量插入章节信息
	 * 
	 * @param infos
	 */
	public boolean insertChapters(List<Chapter> infos) {
		boolean success = false;

		SQLiteDatabase dbHelper = openHelper.getWritableDatabase();

		// One transaction wraps all the inserts, so a thrown exception rolls back every row
		// written so far. insert reports a failed row by returning -1 instead of throwing, and
		// that value is not checked, so success reflects only exceptions.
		dbHelper.beginTransaction();
		try {
			// A null list throws inside the try and ends up returning false; an empty list commits
			// nothing and returns true.
			for (Chapter info : infos) {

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

	/**
	 * <p>
	 * Title:根据userId从数据库中获取章节信息
	 * </p>
	 * 
	 * @param userId
	 */
	public List<Chapter> listChaptersByUser(String userId) {
		List<Chapter> infos = null;

		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = new String[] { userId };
		Cursor cursor = null;

		cursor = openHelper.getReadableDatabase().query(tableName, null, where, whereArgs, null, null, null);
		if (cursor == null) {
			return null;
		}

		infos = new LinkedList<Chapter>();
		cursor.moveToFirst();
		// Each field is read by column name, and a missing column keeps the Chapter default; an
		// empty result gives an empty list, and the cursor is closed after the loop.
		while (!cursor.isAfterLast()) {
			Chapter info = new Chapter();
			int colIndex;
			//章节Id
			colIndex = cursor.getColumnIndex("chapterId");
			info.setChapterId(colIndex == -1 ? info.getChapterId() : cursor.getString(colIndex));
			//章节名
			colIndex = cursor.getColumnIndex("chapterName");
			info.setChapterName(colIndex == -1 ? info.getChapterName() : cursor.getString(colIndex));
			//版本
			colIndex = cursor.getColumnIndex("schemaId");
			info.setSchemaId(colIndex == -1 ? info.getSchemaId() : cursor.getString(colIndex));
			//科目ID
			colIndex = cursor.getColumnIndex("subjectId");
			info.setSubjectId(colIndex == -1 ? info.getSubjectId() : cursor.getString(colIndex));
			colIndex = cursor.getColumnIndex("textId");
			info.setTextId(colIndex == -1 ? info.getTextId() : cursor.getString(colIndex));
			//用户ID
			colIndex = cursor.getColumnIndex("userId");
			info.setUserId(colIndex == -1 ? info.getUserId() : cursor.getString(colIndex));
			
			infos.add(info);

			cursor.moveToNext();
		}
		cursor.close();

		return infos;
	}

	/**
	 * <p>
	 * Title:根据userId删除相应的章节信息
	 * </p>
	 * 
	 * @param userId
	 */
	public int deleteChaptersByUser(String userId) {
		SQLiteDatabase dbHelper = openHelper.getReadableDatabase();
		int rtn = -1;

		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		
		// Returns the number of deleted rows, 0 if the user had none.
		rtn = dbHelper.delete(tableName, where, whereArgs);

		return rtn;
	}

}
