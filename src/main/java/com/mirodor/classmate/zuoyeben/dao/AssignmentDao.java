/*
 * Reads and writes rows of the assignment table through the supplied SQLiteOpenHelper, converting
 * between rows and Homework objects. Inserts take their values from Homework.toContentValues,
 * while updates and deletes match rows on assignmentId, userId and classId together. The query
 * methods build a where clause from column names with AppUtils.buildWhereClause and pass the
 * arguments in the same order as those names. Each query hands its cursor to parseAssignments,
 * which turns every row into a Homework and closes the cursor. In the finders, the string "0" for
 * classId, subjectId or statusType means that field is not filtered on.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Homework;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Title: 自己布置的作业信息处理的相关dao方法
 * </p>
 * 
 */
public final class AssignmentDao {

	/**
	 * Every method asks this helper for a readable or writable database on each call; no database
	 * handle is kept in a field.
	 */
	private SQLiteOpenHelper openHelper;
	/**
	 * Set to "assignment" by the constructor; every query, insert, update and delete in this class
	 * targets it.
	 */
	private String tableName;

	public AssignmentDao(SQLiteOpenHelper openHelper) {
		// Failing here lets every later method call openHelper without a null check; the failure
		// is reported as a SQLiteException.
		if (openHelper == null) {
			throw new SQLiteException("Init AssignmentInfoDAO failed: SQLiteOpenHelper is null");
		}
		this.openHelper = openHelper;
		tableName = "assignment";
	}

	/**
	 * 添加布置的作业
	 * 
	 * @param entry
	 * @return -1 标示添加失败
	 */
	public long insertAssignment(Homework entry) {
		long rowId = -1;

		SQLiteDatabase dbHelper = openHelper.getWritableDatabase();

		ContentValues values = entry.toContentValues();

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so this
		// result always replaces the initial -1.
		rowId = dbHelper.insert(tableName, null, values);

		return rowId;
	}

	/**
	 * 根据作业id获取作业，classId为"0"时不按班级过滤
	 * 
	 * @param assignmentId
	 * @param userId
	 * @param classId
	 */
	public Homework findAssignment(String assignmentId, String userId, String classId) {
		String selections = null;
		String[] selectionArgs = null;
		List<Homework> lists =null;
		Homework entry = null;
		// A classId of "0" drops the class filter, so the query matches on assignmentId and userId
		// only; a null classId throws NullPointerException here.
		if(classId.equals("0")){
			selections = AppUtils.buildWhereClause(new String[] {
					"assignmentId", "userId" });
			selectionArgs = new String[] { assignmentId, userId };
			lists = parseAssignments(openHelper
					.getReadableDatabase().query(tableName,
							null, selections,
							selectionArgs, null,
							null, null));
			// parseAssignments gives null only for a null cursor and an empty list when no row
			// matches; either way the caller gets null.
			if (lists == null || lists.size() <= 0) {
				return null;
			}
		}else{
			selections = AppUtils.buildWhereClause(new String[] {
					"assignmentId", "userId", "classId" });
			selectionArgs = new String[] { assignmentId, userId, classId };
			lists = parseAssignments(openHelper
					.getReadableDatabase().query(tableName,
							null, selections,
							selectionArgs, null,
							null, null));
			if (lists == null || lists.size() <= 0) {
				return null;
			}
		}
		// There is no orderBy, so when several rows match (for example the same assignmentId in
		// two classes under classId "0"), SQLite decides which row comes first.
		entry = lists.get(0);
		return entry;
	}

	/**
	 * 根据 assignmentId、userId和classId修改作业信息
	 * 
	 * @param entry
	 */
	public int updateAssignment(ContentValues entry, String assignmentId, String userId, String classId) {
		SQLiteDatabase dbHelper = openHelper.getWritableDatabase();
		int rows = -1;
		// All three keys must match exactly; unlike findAssignment, a classId of "0" is not a
		// wildcard here and only matches rows whose classId is "0". The result is the number of
		// rows changed, 0 when nothing matched.
		rows = dbHelper
				.update(tableName, entry, AppUtils.buildWhereClause(new String[] { "assignmentId", "userId", "classId" }),
						new String[] { assignmentId, userId, classId });

		return rows;
	}

	/**
	 * 根据userId获取作业
	 * 
	 * @param userId
	 * 
	 */
	public List<Homework> queryByUser(String userId) {

		// Sorted by assignmentId descending; a user with no assignments gets an empty list.
		Cursor cursor = openHelper.getReadableDatabase().query(tableName, null,
				AppUtils.buildWhereClause(new String[] { "userId" }),
				new String[] { userId }, null, null, "assignmentId desc");

		return parseAssignments(cursor);
	}

	/**
	 * <p>
	 * Title:根据userId,classId返回相应类型和科目的作业
	 * </p>
	 * 
	 * @param userId
	 * @param classId
	 * @param subjectId
	 * @param statusType
	 */
	public List<Homework> queryAssignments(String userId, String classId, String subjectId, String statusType) {
		String Selections =null;
		String[] selectionArgs =null;
		
		
		// classId decides whether classId joins the filter, then statusType and subjectId decide
		// the rest; "0" in any of them means that field is not filtered on.
		if(classId.equals("0")){
			
			// statusType "0" means no status filter, leaving userId alone, or userId plus
			// subjectId when subjectId is not "0".
			if(statusType.equals("0")&&subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] {
						"userId"});
				
				selectionArgs = new String[] { userId};
			}else if(statusType.equals("0")&&!subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] {
						"userId","subjectId"});
				
				selectionArgs = new String[] { userId,subjectId};
			}else{
				if(subjectId.equals("0")){
					// statusType maps to a fixed statusId test: 1 selects statusId "10", 2 selects
					// "1", 3 excludes both, and any other number leaves status unfiltered. A
					// non-numeric statusType makes Integer.parseInt throw NumberFormatException.
					switch (Integer.parseInt(statusType)) {
					
					
					case 1:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "statusId"});
						selectionArgs = new String[] { userId,"10" };
						break;
					case 2:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "statusId"});
						selectionArgs = new String[] { userId,"1"};
						break;
					case 3:
						// Case 3 appends two not-equal conditions after the built clause, so
						// selectionArgs must list userId first and then "1" and "10" in
						// placeholder order.
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId"}) + " and statusId!=? and statusId !=?";
						selectionArgs = new String[] { userId,"1","10"};
						break;
					default:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId"});
						selectionArgs = new String[] { userId};
						break;
					}
				}else{
					// Same status mapping with subjectId added; for example statusType "2" and
					// subjectId "5" give the arguments userId, "5", "1".
					switch (Integer.parseInt(statusType)) {
					
					
					case 1:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "subjectId", "statusId"});
						selectionArgs = new String[] { userId, subjectId,"10" };
						break;
					case 2:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "subjectId", "statusId"});
						selectionArgs = new String[] { userId, subjectId,"1"};
						break;
					case 3:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "subjectId"}) + " and statusId!=? and statusId!=?";
						selectionArgs = new String[] { userId, subjectId,"1","10"};
						break;
					default:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId", "subjectId"});
						selectionArgs = new String[] { userId, subjectId};
						break;
					}
				}
			}
			
		}else{
			// Same layout as the classId "0" branch, but classId comes right after userId in both
			// the clause and the arguments.
			if(statusType.equals("0")&&subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] {
						"userId","classId"});
				
				selectionArgs = new String[] { userId,classId};
			}else if(statusType.equals("0")&&!subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] {
						"userId","classId","subjectId"});
				
				selectionArgs = new String[] { userId,classId,subjectId};
			}else{
				
				if(subjectId.equals("0")){
					switch (Integer.parseInt(statusType)) {
					
					case 1:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId", "statusId"});
						selectionArgs = new String[] { userId, classId,"10" };
						break;
					case 2:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId", "statusId"});
						selectionArgs = new String[] { userId, classId,"1"};
						break;
					case 3:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId"}) + " and statusId!=? and statusId !=?";
						selectionArgs = new String[] { userId,classId,"1","10"};
						break;
					default:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId"});
						selectionArgs = new String[] { userId,classId};
						break;
					}
				}else{
					
					switch (Integer.parseInt(statusType)) {
					case 1:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId","subjectId", "statusId"});
						selectionArgs = new String[] { userId, classId,subjectId,"10" };
						break;
					case 2:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId","subjectId", "statusId"});
						selectionArgs = new String[] { userId, classId,subjectId,"1"};
						break;
					case 3:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId","subjectId"}) + " and statusId!=? and statusId!=?";
						selectionArgs = new String[] { userId,classId,subjectId,"1","10"};
						break;
					default:
						Selections = AppUtils.buildWhereClause(new String[] {
								"userId","classId","subjectId"});
						selectionArgs = new String[] { userId,classId,subjectId};
						break;
					}
				}
			}
		}
		

		// There is no orderBy, so rows come back in the order SQLite returns them.
		Cursor cursor = openHelper.getReadableDatabase().query(tableName,
				null, Selections,
				selectionArgs, null, null, null);

		return parseAssignments(cursor);
	}

	/**
	 * <p>
	 * Title:根据userId删除过期的作业布置信息
	 * </p>
	 * 
	 * @param userId
	 */
	public void deleteExpiredAssignments(String userId, long time) {
		// Removes this user's rows whose assignTime is less than time; time is passed as a string
		// argument, and the count of deleted rows is not returned.
		String where = AppUtils.buildWhereClause(new String[] { "userId" }) + " and assignTime<?";
		String[] whereArgs = new String[] { userId, String.valueOf(time) };

		openHelper.getWritableDatabase().delete(tableName, where, whereArgs);
	}

	/**
	 * 根据 assignmentId、userId和classId删除作业信息
	 */
	public int deleteAssignment(String assignmentId, String userId, String classId) {
		SQLiteDatabase dbHelper = openHelper.getWritableDatabase();
		int rows = -1;
		// Deletes the rows matched by all three keys and returns how many were removed, 0 if none;
		// a classId of "0" is matched literally.
		rows = dbHelper
				.delete(tableName, AppUtils.buildWhereClause(new String[] { "assignmentId", "userId", "classId" }),
						new String[] { assignmentId, userId, classId });

		return rows;
	}
	
	
	/**
	 * <p>
	 * Title:根据statusId查询布置的作业
	 * </p>
	 */
	public List<Homework> queryByStatus(String userId, String classId, String statusId, String subjectId) {
		String Selections = null;
		String[] selectionArgs =null;

		Cursor cursor = null;
		// Unlike queryAssignments, statusId is used as given, even "0"; only a classId or
		// subjectId of "0" drops that filter.
		if(classId.equals("0")){
			if(subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] { "userId", "statusId"});
				selectionArgs = new String[] {userId,statusId };
			}else{
				// Arguments follow the column order, so classId "0" with subjectId "3" gives
				// userId, statusId, "3".
				Selections = AppUtils.buildWhereClause(new String[] { "userId", "statusId", "subjectId"});
				selectionArgs = new String[] { userId,statusId, subjectId};
			}
			
			cursor = openHelper.getReadableDatabase().query(tableName, null,Selections, selectionArgs, null,null, null);
		}else{
			if(subjectId.equals("0")){
				Selections = AppUtils.buildWhereClause(new String[] { "userId", "classId", "statusId"});
				selectionArgs = new String[] { userId,classId, statusId};
			}else{
				Selections = AppUtils.buildWhereClause(new String[] { "userId", "classId", "statusId", "subjectId"});
				selectionArgs = new String[] { userId,classId, statusId, subjectId};
			}
			
			cursor = openHelper.getReadableDatabase().query(tableName, null,Selections, selectionArgs, null,null, null);
		}
				

		return parseAssignments(cursor);
	}

	/**
	 * 解析查询结果，并关闭游标
	 * 
	 * @param cursor
	 */
	private static List<Homework> parseAssignments(Cursor cursor) {
		// A null cursor yields null rather than an empty list, which is why findAssignment checks
		// for both.
		if (cursor == null) {
			return null;
		}

		List<Homework> infos = new LinkedList<Homework>();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Homework info = new Homework();
			int colIndex;
			//作业布置时间
			colIndex = cursor.getColumnIndex("assignTime");
			// Each field is read by column name as a string; if the column is absent,
			// getColumnIndex gives -1 and the Homework keeps its default value, so a result that
			// lacks some columns still parses.
			info.setAssignTime(colIndex == -1 ? info.getAssignTime() : cursor.getString(colIndex));
			
			//作业id
			colIndex = cursor.getColumnIndex("assignmentId");
			info.setAssignmentId(colIndex == -1 ? info.getAssignmentId() : cursor.getString(colIndex));
			
			//作业名
			colIndex = cursor.getColumnIndex("assignmentName");
			info.setAssignmentName(colIndex == -1 ? info.getAssignmentName() : cursor.getString(colIndex));
			
			//作业类型
			colIndex = cursor.getColumnIndex("assignmentType");
			info.setAssignmentType(colIndex == -1 ? info.getAssignmentType() : cursor.getString(colIndex));
			
			//开始答题时间
			colIndex = cursor.getColumnIndex("beginAnswerTime");
			info.setBeginAnswerTime(colIndex == -1 ? info.getBeginAnswerTime() : cursor.getString(colIndex));
			
			//开始发回时间
			colIndex = cursor.getColumnIndex("beginSendbackTime");
			info.setBeginSendbackTime(colIndex == -1 ? info.getBeginSendbackTime() : cursor.getString(colIndex));
			
			//开始提交时间
			colIndex = cursor.getColumnIndex("beginSubmitTime");
			info.setBeginSubmitTime(colIndex == -1 ? info.getBeginSubmitTime() : cursor.getString(colIndex));
			
			//章节id
			colIndex = cursor.getColumnIndex("chapterId");
			info.setChapterId(colIndex == -1 ? info.getChapterId() : cursor.getString(colIndex));
			
			//班级id
			colIndex = cursor.getColumnIndex("classId");
			info.setClassId(colIndex == -1 ? info.getClassId() : cursor.getString(colIndex));
			
			
			//创建时间
			colIndex = cursor.getColumnIndex("createTime");
			info.setCreateTime(colIndex == -1 ? info.getCreateTime() : cursor.getString(colIndex));
			
			//创建人
			colIndex = cursor.getColumnIndex("creatorId");
			info.setCreatorId(colIndex == -1 ? info.getCreatorId() : cursor.getString(colIndex));
			
			
			//结束答题时间		
			colIndex = cursor.getColumnIndex("endAnswerTime");
			info.setEndAnswerTime(colIndex == -1 ? info.getEndAnswerTime() : cursor.getString(colIndex));
			
			//结束发回时间
			colIndex = cursor.getColumnIndex("endSendbackTime");
			info.setEndSendbackTime(colIndex == -1 ? info.getEndSendbackTime() : cursor.getString(colIndex));
			
			//结束提交时间
			colIndex = cursor.getColumnIndex("endSubmitTime");
			info.setEndSubmitTime(colIndex == -1 ? info.getEndSubmitTime() : cursor.getString(colIndex));
			
			//完成时间	
			colIndex = cursor.getColumnIndex("finishTime");
			info.setFinishTime(colIndex == -1 ? info.getFinishTime() : cursor.getString(colIndex));
			
			//发起人userId
			colIndex = cursor.getColumnIndex("fromUserId");
			info.setFromUserId(colIndex == -1 ? info.getFromUserId() : cursor.getString(colIndex));
			
			//限制时间		
			colIndex = cursor.getColumnIndex("limitTime");
			info.setLimitTime(colIndex == -1 ? info.getLimitTime() : cursor.getString(colIndex));
			
			
			//提醒时间
			colIndex = cursor.getColumnIndex("remindTime");
			info.setRemindTime(colIndex == -1 ? info.getRemindTime() : cursor.getString(colIndex));
			
			//版本
			colIndex = cursor.getColumnIndex("schemaId");
			info.setSchemaId(colIndex == -1 ? info.getSchemaId() : cursor.getString(colIndex));
			
			
			//分数	
			colIndex = cursor.getColumnIndex("score");
			info.setScore(colIndex == -1 ? info.getScore() : cursor.getString(colIndex));
			
			//小节id
			colIndex = cursor.getColumnIndex("sectionId");
			info.setSectionId(colIndex == -1 ? info.getSectionId() : cursor.getString(colIndex));
			
			//开始时间
			colIndex = cursor.getColumnIndex("startTime");
			info.setStartTime(colIndex == -1 ? info.getStartTime() : cursor.getString(colIndex));
			
			
			//状态Id
			colIndex = cursor.getColumnIndex("statusId");
			info.setStatusId(colIndex == -1 ? info.getStatusId() : cursor.getString(colIndex));
			
			//科目Id		
			colIndex = cursor.getColumnIndex("subjectId");
			info.setSubjectId(colIndex == -1 ? info.getSubjectId() : cursor.getString(colIndex));
			
			
			//学期		
			colIndex = cursor.getColumnIndex("term");
			info.setTerm(colIndex == -1 ? info.getTerm() : cursor.getString(colIndex));
			
			
			//用户Id	
			colIndex = cursor.getColumnIndex("userId");
			info.setUserId(colIndex == -1 ? info.getUserId() : cursor.getString(colIndex));
			
			
			colIndex = cursor.getColumnIndex("textId");
			info.setTextId(colIndex == -1 ? info.getTextId() : cursor.getString(colIndex));
			
			
			colIndex = cursor.getColumnIndex("cycleCount");
			info.setCycleCount(colIndex == -1 ? info.getCycleCount() : cursor.getString(colIndex));
			
			
			infos.add(info);

			cursor.moveToNext();
		}
		// The cursor is closed here, so callers must not use it after passing it in.
		cursor.close();

		return infos;
	}

}
