/*
 * Keeps per-user question records of an assignment in the correctQuestion table. Lookups use
 * questionId, assignmentId and userId. Bulk work is scoped to one assignment and user:
 * insertQuestions writes a whole list in one transaction, and deleteQuestionsByAssignmentAndUser
 * clears the same scope. Query cursors are turned into Question lists by toQuestionList, which
 * closes them.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Question;

import java.util.LinkedList;
import java.util.List;

public final class QuestionDao {

	private SQLiteOpenHelper dbHelper;
	
	/**
	 * Set once to correctQuestion; all queries and writes use it.
	 */
	private String tableName;
	
	public QuestionDao(SQLiteOpenHelper dbHelper){
		// Rejects a null helper at construction with SQLiteException.
		if(dbHelper==null){
			throw new SQLiteException("Init QuestionDAO failed: SQLiteOpenHelper is null");
		}else{
			this.dbHelper=dbHelper;
			this.tableName="correctQuestion";
		}
	}
	
	/**
	 * Returns the first row matching all three keys, or null when none matches or the cursor is
	 * null.
	 */
	public Question findQuestion(String questionId,String assignmentId,String userId){
		String selection=AppUtils.buildWhereClause(new String[]{"questionId","assignmentId","userId"});
		String[] selectionArgs={questionId,assignmentId,userId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		List<Question> result=toQuestionList(database.query(tableName, null, selection, selectionArgs, null, null, null));
		if(result!=null&&result.size()>0){
			return result.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns every question of the assignment for that user, or an empty list when none exist;
	 * the order is whatever SQLite returns, as no ORDER BY is passed.
	 */
	public List<Question> findQuestionsByAssignmentAndUser(String assignmentId,String userId){
		String selection=AppUtils.buildWhereClause(new String[]{"assignmentId","userId"});
		String[] selectionArgs={assignmentId,userId};
		SQLiteDatabase database=dbHelper.getReadableDatabase();
		return toQuestionList(database.query(tableName, null, selection, selectionArgs, null, null, null));
	}
	
	/**
	 * Inserts all questions in one transaction. An exception, including one from a null list,
	 * leaves the transaction unmarked, so endTransaction rolls back every row. The exception is
	 * printed and rethrown to the caller.
	 */
	public void insertQuestions(List<Question> questionList){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		// Opening the transaction before the loop groups every insert into a single commit at
		// endTransaction.
		database.beginTransaction();
		try {
			for(Question question:questionList){
				database.insert(tableName, null, question.toContentValues());
			}
			// Placed after the loop, so only a fully completed pass is marked for commit.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			// Runs on both paths: it commits when the transaction is marked and otherwise rolls
			// back, and it must run to release the transaction.
			database.endTransaction();
		}
	}
	
	/**
	 * Returns the number of deleted rows; it covers the same assignment and user scope that
	 * insertQuestions fills.
	 */
	public int deleteQuestionsByAssignmentAndUser(String assignmentId,String userId){
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		String selection=AppUtils.buildWhereClause(new String[]{"assignmentId","userId"});
		String[] selectionArgs={assignmentId,userId};
		return database.delete(tableName, selection, selectionArgs);
	}
	
	/**
	 * Builds one Question per cursor row, reading all sixteen columns as strings, so fields such
	 * as score and questionNum stay text. A column absent from the cursor leaves the field at the
	 * value the new Question starts with. An empty cursor gives an empty list, and the cursor is
	 * closed once the loop ends.
	 */
	private static List<Question> toQuestionList(Cursor cursor){
		// A null cursor gives null; findQuestion treats it as no match, while
		// findQuestionsByAssignmentAndUser passes the null on to its caller.
		if(cursor==null){
			return null;
		}else{
			List<Question> result=new LinkedList<Question>();
			int columnIndex=-1;
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Question question=new Question();
				columnIndex=cursor.getColumnIndex("answerTime");
				question.setAnswerTime(columnIndex==-1?question.getAnswerTime():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("assignmentId");
				question.setAssignmentId(columnIndex==-1?question.getAssignmentId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("description");
				question.setDescription(columnIndex==-1?question.getDescription():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("needCorrect");
				question.setNeedCorrect(columnIndex==-1?question.getNeedCorrect():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("objAnswer");
				question.setObjAnswer(columnIndex==-1?question.getObjAnswer():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("optionsNum");
				question.setOptionsNum(columnIndex==-1?question.getOptionsNum():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("questionId");
				question.setQuestionId(columnIndex==-1?question.getQuestionId():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("questionName");
				question.setQuestionName(columnIndex==-1?question.getQuestionName():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("questionNum");
				question.setQuestionNum(columnIndex==-1?question.getQuestionNum():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("questionType");
				question.setQuestionType(columnIndex==-1?question.getQuestionType():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("remark");
				question.setRemark(columnIndex==-1?question.getRemark():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("score");
				question.setScore(columnIndex==-1?question.getScore():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("studentObjAnswer");
				question.setStudentObjAnswer(columnIndex==-1?question.getStudentObjAnswer():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("studentScore");
				question.setStudentScore(columnIndex==-1?question.getStudentScore():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("subScore");
				question.setSubScore(columnIndex==-1?question.getSubScore():cursor.getString(columnIndex));
				columnIndex=cursor.getColumnIndex("userId");
				question.setUserId(columnIndex==-1?question.getUserId():cursor.getString(columnIndex));
				result.add(question);
				cursor.moveToNext();
			}
			cursor.close();
			return result;
		}
	}
}
