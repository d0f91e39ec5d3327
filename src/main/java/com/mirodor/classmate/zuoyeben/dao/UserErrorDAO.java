/*
 * Keeps AssignmentRecord rows in the userError table, matched by assignmentId, userId and
 * questionId. The static cursorToList turns a query cursor into records and is shared by
 * queryByKey and queryByUserId. insert2 and update write single records, and deleteBefore prunes
 * old ones. Every method gets the database from the helper on each call, so the DAO holds only the
 * helper and the table name.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;

import java.util.LinkedList;
import java.util.List;

/** 
 * 错题表
 */
public final class UserErrorDAO {

	private SQLiteOpenHelper dbHelper;
	private String tableName;

	public UserErrorDAO(SQLiteOpenHelper openHelper) {
		if (openHelper == null)
			throw new SQLiteException(
					"Init UserErrorDAO failed: SQLiteOpenHelper is null");
		dbHelper = openHelper;
		tableName = "userError";
	}

	/**
	 * Copies the sixteen known columns of every row into a new AssignmentRecord and then closes
	 * the cursor, so callers must not reuse it. A null cursor gives null; a cursor with no rows
	 * gives an empty list.
	 */
	private static List<AssignmentRecord> cursorToList(Cursor cursor) {
        if (cursor == null)
            return null;
        
        List<AssignmentRecord> assignmentRecords = new LinkedList<AssignmentRecord>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        	AssignmentRecord record = new AssignmentRecord();

            int index = cursor.getColumnIndex("assignmentId");
            // A column missing from the cursor (index -1) leaves the field at the value a new
            // AssignmentRecord starts with; all sixteen fields follow this pattern.
            record.setAssignmentId(index == -1 ? record
                    .getAssignmentId() : cursor.getString(index));

            index = cursor.getColumnIndex("assignmentName");
            record.setAssignmentName(index == -1 ? record
                    .getAssignmentName() : cursor.getString(index));

            index = cursor.getColumnIndex("chapterId");
            record.setChapterId(index == -1 ? record
                    .getChapterId() : cursor.getString(index));

            index = cursor.getColumnIndex("createTime");
            record.setCreateTime(index == -1 ? record
                    .getCreateTime() : cursor
                    .getString(index));

            index = cursor.getColumnIndex("editTime");
            record.setEditTime(index == -1 ? record
                    .getEditTime() : cursor
                    .getString(index));

            index = cursor.getColumnIndex("questionId");
            record.setQuestionId(index == -1 ? record
                    .getQuestionId() : cursor.getString(index));

            index = cursor.getColumnIndex("schemaId");
            record.setSchemaId(index == -1 ? record
                    .getSchemaId() : cursor.getString(index));

            index = cursor.getColumnIndex("sectionId");
            record.setSectionId(index == -1 ? record
                    .getSectionId() : cursor.getString(index));

            index = cursor.getColumnIndex("subjectId");
            record.setSubjectId(index == -1 ? record
                    .getSubjectId() : cursor.getString(index));

            index = cursor.getColumnIndex("syncTime");
            record.setSyncTime(index == -1 ? record
                    .getSyncTime() : cursor.getString(index));

            index = cursor.getColumnIndex("textId");
            record.setTextId(index == -1 ? record
                    .getTextId() : cursor.getString(index));

            index = cursor.getColumnIndex("userId");
            record.setUserId(index == -1 ? record
                    .getUserId() : cursor.getString(index));
            
            index = cursor.getColumnIndex("questionNum");
            record.setQuestionNum(index == -1 ? record
                    .getQuestionNum() : cursor.getString(index));
            
            index = cursor.getColumnIndex("questionType");
            record.setQuestionType(index == -1 ? record
                    .getQuestionType() : cursor.getString(index));
            
            index = cursor.getColumnIndex("optionsNum");
            record.setOptionsNum(index == -1 ? record
                    .getOptionsNum() : cursor.getString(index));
            
            index = cursor.getColumnIndex("objAnswer");
            record.setObjAnswer(index == -1 ? record
                    .getObjAnswer() : cursor.getString(index));

            assignmentRecords.add(record);
        }
        cursor.close();
        return assignmentRecords;
    }
    
	/**
	 * 插入一条错题记录
	 * 
	 * @return 新行的 rowId，失败时为 -1
	 */
	public long insert2(AssignmentRecord record) {
		long result;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Nothing here looks for a stored row with the same assignmentId, userId and questionId;
		// update(record) is the method that changes an existing one.
		result = db.insert(tableName, null, record.toContentValues());
		return result;
	}

	public AssignmentRecord queryByKey(String assignmentId, String userId,
			String questionId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Matches on all three key columns, with whereArgs following the column order.
		String where = AppUtils.buildWhereClause(new String[] { "assignmentId",
				"userId", "questionId" });
		String[] whereArgs = { assignmentId, userId, questionId };
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null,
				null);
		List<AssignmentRecord> records = cursorToList(cursor);
		// If several rows match, only the first in cursor order is returned. No match, or a null
		// cursor, gives null.
		if (records != null && records.size() > 0) {
			return records.get(0);
		}
		return null;
	}

	public List<AssignmentRecord> queryByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String[] whereArgs = { userId };
		Cursor cursor = db.query(tableName, null, where, whereArgs, null, null, null);
		return cursorToList(cursor);
	}
	
	/**
	 * Deletes a user's records whose createTime is below beforeDate and whose editTime is not
	 * greater than syncTime. The second test compares two columns directly, so it needs no
	 * argument. For example, with beforeDate 500, a row with createTime 400, editTime 300 and
	 * syncTime 300 is deleted, while the same row with editTime 350 is kept.
	 */
	public void deleteBefore(String userId, long beforeDate) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "userId" });
		String extra = " and createTime"+"<? and editTime"+"<="+"syncTime";
		where += extra;
		// The argument order must match the placeholders: userId from the built clause first, then
		// beforeDate for createTime.
		String[] whereArgs = { userId, String.valueOf(beforeDate)};
		db.delete(tableName, where, whereArgs);
	}

	/**
	 * 更新错题表 按 Record 的 assignmentId，userId，questionId 匹配
	 * 
	 */
	public int update(AssignmentRecord record) {
		// The key values come from the record's own getters, so the record must carry them. Every
		// column in record.toContentValues() is overwritten, and the result is the count of
		// changed rows, 0 when no stored row matches.
		int result =0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = AppUtils.buildWhereClause(new String[] { "assignmentId",
				"userId", "questionId" });
		String[] whereArgs = { record.getAssignmentId(), record.getUserId(),
				record.getQuestionId() };
		ContentValues values = record.toContentValues();
		 result = db.update(tableName, values, where, whereArgs);
		 return result;
	}

}
