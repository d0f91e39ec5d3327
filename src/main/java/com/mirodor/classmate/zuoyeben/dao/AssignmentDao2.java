/*
 * Reads and writes homework-assignment rows in the correctAssignment table through a shared
 * SQLiteOpenHelper. Each public method gets a database handle on demand and builds a WHERE clause
 * from column names via AppUtils.buildWhereClause, with the arguments in the same column order. It
 * then runs one update, insert, query or delete. Query results pass through toAssignmentList,
 * which copies each row into a HomeworkDetail and closes the cursor, so callers receive a list and
 * never a cursor. Rows are selected by combinations of assignmentId, userId and classId.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;

import java.util.LinkedList;
import java.util.List;

public final class AssignmentDao2 {

	/**
	 * Source of database handles; one is fetched on every call, so the DAO stores no
	 * SQLiteDatabase reference of its own.
	 */
	private SQLiteOpenHelper dbHelper;
	
	/**
	 * Set once to correctAssignment in the constructor; every method targets this table.
	 */
	private String tableName;
	
	public AssignmentDao2(SQLiteOpenHelper dbHelper){
		// A null helper fails at construction with SQLiteException rather than at the first
		// database call.
		if(dbHelper==null){
			throw new SQLiteException("Init AssignmentInfoDAO failed: SQLiteOpenHelper is null");
		}else{
			this.dbHelper=dbHelper;
			this.tableName="correctAssignment";
		}
	}
	
	/**
	 * Applies the given column values to rows matching all three keys and returns the number of
	 * rows changed; 0 means no row matched.
	 */
	public int updateAssignment(ContentValues fieldsValue,String assignmentId,String userId,String classId){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		String whereClause=AppUtils.buildWhereClause(new String[]{"assignmentId","userId","classId"});
		// Arguments follow the same order as the column names passed above, so each value lines up
		// with its column's condition.
		String[] whereArgs={assignmentId,userId,classId};
		int rows=database.update(tableName, fieldsValue, whereClause, whereArgs);
		return rows;
	}
	
	/**
	 * Converts the model with its own toContentValues before inserting; the result is the new row
	 * ID, or -1 if SQLite reported an error.
	 */
	public long insertAssignment(HomeworkDetail info){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		ContentValues fieldsValue=info.toContentValues();
		long row=database.insert(tableName, null, fieldsValue);
		return row;
	}
	
	/**
	 * Matches on assignment and user only, so if several classes hold the same pair, whichever row
	 * the query yields first is returned, since no ordering is given.
	 */
	public HomeworkDetail findAssignment(String assignmentId,String userId){
		String selection=AppUtils.buildWhereClause(new String[]{"assignmentId","userId"});
		String[] selectionArgs={assignmentId,userId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		List<HomeworkDetail> result=toAssignmentList(database.query(tableName, null, selection, selectionArgs, null, null, null));
		// Both an empty result and a null cursor yield null.
		if(result!=null&&result.size()>0){
			return result.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns an empty list when the user has no rows.
	 */
	public List<HomeworkDetail> findAssignmentsByUser(String userId){
		String selection=AppUtils.buildWhereClause(new String[]{"userId"});
		String[] selectionArgs={userId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		return toAssignmentList(database.query(tableName, null, selection, selectionArgs, null, null, null));
	}
	
	/**
	 * Removes the user's rows whose assignTime is below the cutoff; for example, time 5000 binds
	 * as the string "5000" to the placeholder appended after the userId condition.
	 */
	public void deleteAssignmentsBefore(String userId,long time){
		// The extra condition is appended after the built clause, so its placeholder comes last
		// and the cutoff must be the last argument.
		String whereClause=AppUtils.buildWhereClause(new String[]{"userId"})+" and assignTime<?";
		String[] whereArgs={userId,String.valueOf(time)};
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		database.delete(tableName, whereClause, whereArgs);
	}
	
	public List<HomeworkDetail> findAssignmentsByUserAndClass(String userId,String classId){
		String selection=AppUtils.buildWhereClause(new String[]{"userId","classId"});
		String[] selectionArgs={userId,classId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		List<HomeworkDetail> result=toAssignmentList(database.query(tableName, null, selection, selectionArgs, null, null, null));
		return result;
	}
	
	/**
	 * Walks the cursor from the first row to the end, building one HomeworkDetail per row. Each
	 * column is looked up by name, and all values are read as strings. When a column is absent
	 * (index -1), the model keeps whatever its getter returns after construction, so a query
	 * selecting fewer columns still maps. The cursor is closed here and must not be used
	 * afterwards.
	 */
	private static List<HomeworkDetail> toAssignmentList(Cursor cursor){
		// A null cursor gives null, not an empty list, which is why callers test for both.
		if(cursor==null){
			return null;
		}else{
			List<HomeworkDetail> result=new LinkedList<HomeworkDetail>();
			int columnIndex=-1;
			cursor.moveToFirst();
			// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
			// never runs and an empty list is returned.
			while(!cursor.isAfterLast()){
				HomeworkDetail info=new HomeworkDetail();
				columnIndex=cursor.getColumnIndex("assignTime");
				info.setAssignTime(columnIndex==-1?info.getAssignTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("assignmentId");
				info.setAssignmentId(columnIndex==-1?info.getAssignmentId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("assignmentName");
				info.setAssignmentName(columnIndex==-1?info.getAssignmentName():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("assignmentType");
				info.setAssignmentType(columnIndex==-1?info.getAssignmentType():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("beginAnswerTime");
				info.setBeginAnswerTime(columnIndex==-1?info.getBeginAnswerTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("beginSendbackTime");
				info.setBeginSendbackTime(columnIndex==-1?info.getBeginSendbackTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("beginSubmitTime");
				info.setBeginSubmitTime(columnIndex==-1?info.getBeginSubmitTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("chapterId");
				info.setChapterId(columnIndex==-1?info.getChapterId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("classId");
				info.setClassId(columnIndex==-1?info.getClassId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("createTime");
				info.setCreateTime(columnIndex==-1?info.getCreateTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("creatorId");
				info.setCreatorId(columnIndex==-1?info.getCreatorId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("endAnswerTime");
				info.setEndAnswerTime(columnIndex==-1?info.getEndAnswerTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("endSendbackTime");
				info.setEndSendbackTime(columnIndex==-1?info.getEndSendbackTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("endSubmitTime");
				info.setEndSubmitTime(columnIndex==-1?info.getEndSubmitTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("finishTime");
				info.setFinishTime(columnIndex==-1?info.getFinishTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("fromUserId");
				info.setFromUserId(columnIndex==-1?info.getFromUserId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("limitTime");
				info.setLimitTime(columnIndex==-1?info.getLimitTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("remindTime");
				info.setRemindTime(columnIndex==-1?info.getRemindTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("schemaId");
				info.setSchemaId(columnIndex==-1?info.getSchemaId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("score");
				info.setScore(columnIndex==-1?info.getScore():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("sectionId");
				info.setSectionId(columnIndex==-1?info.getSectionId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("startTime");
				info.setStartTime(columnIndex==-1?info.getStartTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("statusId");
				info.setStatusId(columnIndex==-1?info.getStatusId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("subjectId");
				info.setSubjectId(columnIndex==-1?info.getSubjectId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("term");
				info.setTerm(columnIndex==-1?info.getTerm():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("userId");
				info.setUserId(columnIndex==-1?info.getUserId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("textbookId");
				info.setTextbookId(columnIndex==-1?info.getTextbookId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("cycleCount");
				info.setCycleCount(columnIndex==-1?info.getCycleCount():cursor.getString(columnIndex));
				result.add(info);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}
}
