/*
 * Stores and reads question rows in the SQLite table "question", keyed by question, assignment and
 * user IDs. Each method gets a database from the shared SQLiteOpenHelper on every call: writable
 * for update, insert and delete, readable for queries. Filters come from AppUtils.buildWhereClause
 * with values bound by position, so each args array lists its values in the same order as its
 * column names. Both queries pass their cursor to cursorToQuestions, which copies each row into a
 * QuestionSummary and closes the cursor. insertAll writes a whole batch in one transaction.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取习题具体信息
 */
public final class QuestionDAO
{
    // 习题表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public QuestionDAO(SQLiteOpenHelper helper)
    {
        // A null helper is rejected here as an SQLiteException, so the other methods call helper
        // without checking it.
        if (helper == null)
        {
            throw new SQLiteException(
                "Init QuestionDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        // The table name is fixed at construction and used unquoted by every statement in this
        // class.
        this.tableName = "question";
    }
    
    /**
     * Cursor转换成习题列表
     * @return 习题列表
     */
    private static List<QuestionSummary> cursorToQuestions(Cursor cursor)
    {
        // 为空时直接返回空
        if (cursor == null)
        {
            // A null cursor gives null rather than an empty list, so callers of both find methods
            // must handle null as well as an empty result.
            return null;
        }
        // 循环取值转化成一个习题集合
        List<QuestionSummary> questions = new LinkedList<QuestionSummary>();
        // On a cursor with no rows, moveToFirst leaves it after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            QuestionSummary question = new QuestionSummary();

            int index;
            // getColumnIndex returns -1 when the result lacks a column, and the field then keeps
            // its QuestionSummary constructor value; every column here, score and optionsNum
            // included, is read with getString.
            index = cursor.getColumnIndex("answerTime");
            question.setAnswerTime(index == -1 ? question.getAnswerTime() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("assignmentId");
            question.setAssignmentId(index == -1 ? question.getAssignmentId() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("description");
            question.setDescription(index == -1 ? question.getDescription() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("needCorrect");
            question.setNeedCorrect(index == -1 ? question.getNeedCorrect() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("objAnswer");
            question.setObjAnswer(index == -1 ? question.getObjAnswer() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("optionsNum");
            question.setOptionsNum(index == -1 ? question.getOptionsNum() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("questionId");
            question.setQuestionId(index == -1 ? question.getQuestionId() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("questionName");
            question.setQuestionName(index == -1 ? question.getQuestionName() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("questionNum");
            question.setQuestionNum(index == -1 ? question.getQuestionNum() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("questionType");
            question.setQuestionType(index == -1 ? question.getQuestionType() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("remark");
            question.setRemark(index == -1 ? question.getRemark() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("score");
            question.setScore(index == -1 ? question.getScore() :
                    cursor.getString(index));
            index = cursor.getColumnIndex("studentObjAnswer");
            question.setStudentObjAnswer(index == -1 ? question.getStudentObjAnswer() :
                    cursor.getString(index));
            index = cursor.getColumnIndex("studentScore");
            question.setStudentScore(index == -1 ? question.getStudentScore() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("subScore");
            question.setSubScore(index == -1 ? question.getSubScore() :
                    cursor.getString(index));
            index = cursor.getColumnIndex("userId");
            question.setUserId(index == -1 ? question.getUserId() :
                    cursor.getString(index));
            
            // 加入习题集合中
            questions.add(question);
            // 下一条记录
            cursor.moveToNext();
        }
        // 关闭Cursor
        cursor.close();
        // 返回习题集合
        return questions;
    }
    
    /**
     * 修改作业的习题答案信息
     * @param questionId 题目编号
     * @param assignmentId 作业编号
     * @param userId 用户编号
     * @return 修改的记录数
     */
    public int updateAnswer(String questionId, String assignmentId, 
            String userId, ContentValues values)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // The column names and the args below must stay in the same order: questionId,
        // assignmentId, userId. Only the columns present in values are changed, and the count of
        // changed rows is returned, 0 when none match.
        String where = AppUtils.buildWhereClause(new String[]{"questionId",
                "assignmentId", "userId"});
        String[] args = {questionId, assignmentId, userId};
        // 修改记录
        return db.update(tableName, values, where, args);
    }
    
    /**
     * 查找作业的习题
     * @param assignmentId 作业编号
     * @param userId 用户编号
     * @return 习题列表
     */
    public List<QuestionSummary> findByAssignmentAndUser(String assignmentId,
            String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"assignmentId", "userId"});
        // assignmentId binds the first placeholder and userId the second; the null projection
        // selects all columns, and with no ordering the list follows SQLite's row order.
        String[] args = {assignmentId, userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, args, null, null, null);
        // 转换成习题模型列表
        return cursorToQuestions(cursor);
    }
    
    /**
     * 批量插入习题信息
     * @param questionInfos 习题信息列表
     */
    public void insertAll(List<QuestionSummary> questionInfos)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 开始事务
        db.beginTransaction();
        try
        {
            // 逐条插入后设置事务成功标志
            for (QuestionSummary questionInfo : questionInfos)
            {
                // A null list or a null element throws inside the try, which sends control to the
                // catch and leaves the transaction unmarked.
                db.insert(tableName, null, questionInfo.toContentValues());
            }
            // Without this flag, endTransaction rolls back every insert made by the loop.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // 异常
            e.printStackTrace();
            // Errors are rethrown wrapped in a RuntimeException, so callers get no status value;
            // the finally block still ends the transaction before the exception leaves.
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs on both paths and commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }
    
    /**
     * 查找作业中需要批改的习题
     * @param assignmentId 作业编号
     * @param userId 用户编号
     * @return 习题列表
     */
    public List<QuestionSummary> findNeedCorrect(String assignmentId,
            String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"assignmentId", "userId"})
                + " and needCorrect!=?";
        // The third value binds needCorrect!=?, so rows whose needCorrect is "0" are skipped, and
        // a NULL needCorrect makes the comparison NULL, so those rows are skipped as well; rows
        // holding "1", "0" and NULL give one result.
        String[] args = {assignmentId, userId, "0"};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, args, null, null, null);
        // 转换成习题模型列表
        return cursorToQuestions(cursor);
    }
    
    /**
     * 删除作业的习题信息
     * @param assignmentId 作业编号
     * @param userId 用户编号
     * @return 删除的记录数
     */
    public int deleteByAssignmentAndUser(String assignmentId, String userId)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 删除过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"assignmentId", "userId"});
        String[] args = {assignmentId, userId};
        // Both IDs must match, so the same assignment's rows for other users remain; returns the
        // deleted row count.
        return db.delete(tableName, where, args);
    }
}
