/*
 * Caches per-question answer rows in the local "stuAnswer" table, using questionId, assignmentId
 * and userId together as the key for updates and single lookups. Two private converters turn a
 * query cursor into results. cursorToQuestions copies every known column into a list of
 * QuestionInfo, while cursorToQuestionMap copies only the id and correction columns into a HashMap
 * keyed by the concatenated ids. The public finders differ only in which columns they filter on
 * and which converter receives the cursor, and both converters close the cursor they are given.
 * Batch inserts run inside one transaction, and the deletes clear an assignment's rows either for
 * every user or for one.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * DAO for the locally cached student answers (table "stuAnswer").
 */
public final class QuestionDao2 {

    /**
     * Set once in the constructor; each method asks it for a readable or writable database on
     * every call.
     */
    private SQLiteOpenHelper dbHelper;
    private String tableName;

    public QuestionDao2(SQLiteOpenHelper helper) {
        if (helper == null) {
            // Failing here on a null helper means the methods below never need to check dbHelper.
            throw new SQLiteException("Init QuestionDAO failed: SQLiteOpenHelper is null");
        }

        dbHelper = helper;
        tableName = "stuAnswer";
    }

    /**
     * Returns null only for a null cursor; an empty cursor gives an empty list. The cursor is
     * closed before returning, so callers must not use it afterwards.
     */
    private static List<QuestionInfo> cursorToQuestions(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        List<QuestionInfo> questions = new LinkedList<QuestionInfo>();

        // Starting with moveToFirst and testing isAfterLast ends at once on an empty cursor, since
        // isAfterLast is true when there are no rows.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            QuestionInfo info = new QuestionInfo();

            // Every field uses the same rule. A column missing from the cursor (index -1) keeps
            // the default of a new QuestionInfo, and a present column is read with getString,
            // which gives null for SQL NULL.
            int answerTimeIndex = cursor.getColumnIndex("answerTime");
            info.setAnswerTime(answerTimeIndex == -1 ? info.getAnswerTime()
                    : cursor.getString(answerTimeIndex));

            int assignmentIdIndex = cursor.getColumnIndex("assignmentId");
            info.setAssignmentId(assignmentIdIndex == -1 ? info.getAssignmentId()
                    : cursor.getString(assignmentIdIndex));

            int descriptionIndex = cursor.getColumnIndex("description");
            info.setDescription(descriptionIndex == -1 ? info.getDescription()
                    : cursor.getString(descriptionIndex));

            int needCorrectIndex = cursor.getColumnIndex("needCorrect");
            info.setNeedCorrect(needCorrectIndex == -1 ? info.getNeedCorrect()
                    : cursor.getString(needCorrectIndex));

            int objAnswerIndex = cursor.getColumnIndex("objAnswer");
            info.setObjAnswer(objAnswerIndex == -1 ? info.getObjAnswer()
                    : cursor.getString(objAnswerIndex));

            int optionsNumIndex = cursor.getColumnIndex("optionsNum");
            info.setOptionsNum(optionsNumIndex == -1 ? info.getOptionsNum()
                    : cursor.getString(optionsNumIndex));

            int questionIdIndex = cursor.getColumnIndex("questionId");
            info.setQuestionId(questionIdIndex == -1 ? info.getQuestionId()
                    : cursor.getString(questionIdIndex));

            int questionNameIndex = cursor.getColumnIndex("questionName");
            info.setQuestionName(questionNameIndex == -1 ? info.getQuestionName()
                    : cursor.getString(questionNameIndex));

            int questionNumIndex = cursor.getColumnIndex("questionNum");
            info.setQuestionNum(questionNumIndex == -1 ? info.getQuestionNum()
                    : cursor.getString(questionNumIndex));

            int questionTypeIndex = cursor.getColumnIndex("questionType");
            info.setQuestionType(questionTypeIndex == -1 ? info.getQuestionType()
                    : cursor.getString(questionTypeIndex));

            int remarkIndex = cursor.getColumnIndex("remark");
            info.setRemark(remarkIndex == -1 ? info.getRemark() : cursor.getString(remarkIndex));

            int scoreIndex = cursor.getColumnIndex("score");
            info.setScore(scoreIndex == -1 ? info.getScore() : cursor.getString(scoreIndex));

            int studentObjAnswerIndex = cursor
                    .getColumnIndex("studentObjAnswer");
            info.setStudentObjAnswer(studentObjAnswerIndex == -1 ? info.getStudentObjAnswer()
                    : cursor.getString(studentObjAnswerIndex));

            int studentScoreIndex = cursor.getColumnIndex("studentScore");
            info.setStudentScore(studentScoreIndex == -1 ? info.getStudentScore()
                    : cursor.getString(studentScoreIndex));

            int subScoreIndex = cursor.getColumnIndex("subScore");
            info.setSubScore(subScoreIndex == -1 ? info.getSubScore() : cursor
                    .getString(subScoreIndex));

            int userIdIndex = cursor.getColumnIndex("userId");
            info.setUserId(userIdIndex == -1 ? info.getUserId() : cursor.getString(userIdIndex));

            // subQuestionCount and subQueCount are read from two separate columns into two
            // separate fields.
            int subQuestionCountIndex = cursor.getColumnIndex("subQuestionCount");
            info.setSubQuestionCount(subQuestionCountIndex == -1 ? info.getSubQuestionCount()
                    : cursor.getString(subQuestionCountIndex));

            int answerIndex = cursor.getColumnIndex("answer");
            info.setAnswer(answerIndex == -1 ? info.getAnswer() : cursor.getString(answerIndex));

            int creatorIdIndex = cursor.getColumnIndex("creatorId");
            info.setCreatorId(creatorIdIndex == -1 ? info.getCreatorId() : cursor
                    .getString(creatorIdIndex));

            int subQueCountIndex = cursor.getColumnIndex("subQueCount");
            info.setSubQueCount(subQueCountIndex == -1 ? info.getSubQueCount() : cursor
                    .getString(subQueCountIndex));

            int questionBankTypeIndex = cursor.getColumnIndex("questionBankType");
            info.setQuestionBankType(questionBankTypeIndex == -1 ? info.getQuestionBankType()
                    : cursor.getString(questionBankTypeIndex));

            int optionsCountIndex = cursor.getColumnIndex("optionsCount");
            info.setOptionsCount(optionsCountIndex == -1 ? info.getOptionsCount() : cursor
                    .getString(optionsCountIndex));

            int studentSubjFileIndex = cursor.getColumnIndex("studentSubjFile");
            info.setStudentSubjFile(studentSubjFileIndex == -1 ? info.getStudentSubjFile()
                    : cursor.getString(studentSubjFileIndex));

            int correctStatusIndex = cursor.getColumnIndex("correctStatus");
            info.setCorrectStatus(correctStatusIndex == -1 ? info.getCorrectStatus()
                    : cursor.getString(correctStatusIndex));

            int correctedIndex = cursor.getColumnIndex("corrected");
            info.setCorrected(correctedIndex == -1 ? info.getCorrected() : cursor
                    .getString(correctedIndex));

            int needRectifyIndex = cursor.getColumnIndex("needRectify");
            info.setNeedRectify(needRectifyIndex == -1 ? info.getNeedRectify() : cursor
                    .getString(needRectifyIndex));

            // Rows keep the cursor's order, which none of the queries here fix because none passes
            // an ORDER BY.
            questions.add(info);
        }

        cursor.close();
        return questions;
    }

    /**
     * Builds a lighter result holding only assignmentId, userId, questionId, corrected and
     * needRectify for each row; every other QuestionInfo field stays at its default. Returns null
     * for a null cursor and an empty map when there are no rows.
     */
    private static HashMap<String, QuestionInfo> cursorToQuestionMap(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        HashMap<String, QuestionInfo> questions = new HashMap<String, QuestionInfo>();

        // Indexes are looked up once before the loop, since every row of one cursor has the same
        // columns.
        int assignmentIdIndex = cursor.getColumnIndex("assignmentId");
        int userIdIndex = cursor.getColumnIndex("userId");
        int questionIdIndex = cursor.getColumnIndex("questionId");
        int correctedIndex = cursor.getColumnIndex("corrected");
        int needRectifyIndex = cursor.getColumnIndex("needRectify");

        // A freshly returned cursor sits before its first row, so the first moveToNext lands on
        // row one. The loop ends when rows run out or at once if there are none.
        while (cursor.moveToNext()) {
            String assignmentId = null;
            String userId = null;
            String questionId = null;
            String corrected = null;
            String needRectify = null;

            QuestionInfo info = new QuestionInfo();

            assignmentId = assignmentIdIndex == -1 ? info.getAssignmentId() : cursor
                    .getString(assignmentIdIndex);
            userId = userIdIndex == -1 ? info.getUserId() : cursor.getString(userIdIndex);
            questionId = questionIdIndex == -1 ? info.getQuestionId() : cursor
                    .getString(questionIdIndex);
            corrected = correctedIndex == -1 ? info.getCorrected() : cursor
                    .getString(correctedIndex);
            needRectify = correctedIndex == -1 ? info.getCorrected() : cursor
                    .getString(needRectifyIndex);

            // For userId "u1", assignmentId "a7" and questionId "q3", the map key becomes
            // "u1a7q3". A later row with the same key replaces the earlier entry.
            info.setAssignmentId(assignmentId);
            info.setUserId(userId);
            info.setQuestionId(questionId);
            info.setCorrected(corrected);
            info.setNeedRectify(needRectify);

            // Keyed by userId + assignmentId + questionId
            questions.put(userId + assignmentId + questionId, info);
        }

        // Closed here, so a cursor passed in by a finder is finished once this returns.
        cursor.close();
        return questions;
    }

    /**
     * All three ids must match. The return value is the number of rows changed, 0 when no row has
     * that key, and in that case nothing is inserted.
     */
    public int updateQuestion(String questionId, String assignmentId, String userId,
            ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "questionId", "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { questionId, assignmentId, userId };
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Uses the full converter and returns the first row, or null when the cursor is null or no row
     * matches all three ids.
     */
    public QuestionInfo findQuestion(String questionId, String assignmentId, String userId) {
        String[] primaryKeys = { "questionId", "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { questionId, assignmentId, userId };

        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        List<QuestionInfo> questions = cursorToQuestions(cursor);

        if (questions != null && questions.size() > 0)
            return questions.get(0);

        return null;
    }

    /**
     * Filters on assignmentId alone, so the map holds rows for every user; the userId prefix in
     * each key keeps those users' entries apart.
     */
    public HashMap<String, QuestionInfo> findQuestionMapByAssignmentId(String assignmentId) {
        String[] primaryKeys = { "assignmentId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId };

        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        HashMap<String, QuestionInfo> questionMap = cursorToQuestionMap(cursor);

        return questionMap;
    }

    /**
     * Returns the full rows for one user: an empty list when nothing matches, and null only if the
     * query gave a null cursor.
     */
    public List<QuestionInfo> findQuestionsByAssignmentAndUser(String assignmentId, String userId) {
        String[] primaryKeys = { "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };

        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        List<QuestionInfo> questions = cursorToQuestions(cursor);
        return questions;
    }

    /**
     * Either the whole batch is inserted or none of it is. If an exception is thrown,
     * setTransactionSuccessful is skipped and endTransaction rolls everything back. The exception
     * is printed and rethrown to the caller; a null list ends the same way.
     */
    public void insertQuestions(List<QuestionInfo> questions) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Insert all rows in a single transaction
        db.beginTransaction();
        try {
            for (QuestionInfo info : questions) {
                // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                // throwing, so such a row is not added and the loop carries on without rolling
                // back.
                db.insert(tableName, null, info.toContentValues());
            }
            // Reached only after every insert call has returned; if it is not called,
            // endTransaction rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping lets checked and unchecked causes alike reach the caller once the finally
            // block has ended the transaction.
            throw new RuntimeException(e);
        } finally {
            // Runs on both paths and commits or rolls back depending on whether
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

    /**
     * Removes the assignment's answers for every user and returns the number of rows deleted.
     */
    public int deleteByAssignmentId(String assignmentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId };
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Gives the same map as findQuestionMapByAssignmentId but for one user, so every key starts
     * with the same userId.
     */
    public HashMap<String, QuestionInfo> findQuestionMapByAssignmentAndUser(String assignmentId,
            String userId) {
        String[] primaryKeys = { "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };

        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        HashMap<String, QuestionInfo> questionMap = cursorToQuestionMap(cursor);

        return questionMap;
    }

    public HashMap<String, QuestionInfo> findUnrectifiedQuestionMap(String assignmentId,
            String userId) {
        String[] primaryKeys = { "assignmentId", "userId", "needRectify" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        // The third argument fixes needRectify to the string "1", so only rows whose needRectify
        // matches "1" are returned, as a map of the same five fields.
        String[] whereArgs = { assignmentId, userId, "1" };

        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        HashMap<String, QuestionInfo> questionMap = cursorToQuestionMap(cursor);

        return questionMap;
    }

    /**
     * Removes one user's answers for the assignment and leaves other users' rows in place.
     */
    public int deleteByAssignmentAndUser(String assignmentId, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };
        return db.delete(tableName, whereClause, whereArgs);
    }

}
