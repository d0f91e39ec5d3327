/*
 * Reads and writes rows of the local "stuAsm" table through the SQLiteOpenHelper the constructor
 * requires, so no method has to check for a missing helper. Writes open the database with
 * getWritableDatabase and the lookup uses getReadableDatabase. Each where clause comes from
 * AppUtils.buildWhereClause over a fixed list of column names, and the values are passed as
 * whereArgs in that same order. Updates match assignmentId plus userId, while deletes match either
 * assignmentId alone or assignmentId, userId and classId. The lookup builds one AssignmentInfo
 * column by column from the first matching row.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * DAO for the locally cached assignments (table "stuAsm").
 */
public final class AssignmentInfoDao {

    /**
     * Set once in the constructor and never reassigned; each method asks it for a database on
     * every call instead of holding one.
     */
    private SQLiteOpenHelper dbHelper;
    private String tableName;

    public AssignmentInfoDao(SQLiteOpenHelper helper) {
        if (helper == null) {
            // A null helper fails here with SQLiteException rather than with a
            // NullPointerException at the first query.
            throw new SQLiteException("Init AssignmentInfoDAO failed: SQLiteOpenHelper is null");
        }

        dbHelper = helper;
        tableName = "stuAsm";
    }

    /**
     * Applies values to rows matching both assignmentId and userId and returns the number of rows
     * changed, 0 when none match. classId is not part of this key, so one call can change rows
     * that differ only in classId.
     */
    public int updateAssignmentInfo(ContentValues values, String assignmentId, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Removes every row for the assignment, whatever its user or class, and returns how many were
     * deleted.
     */
    public int deleteByAssignmentId(String assignmentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId };
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Narrower delete that also requires userId and classId to match, so other users' rows for the
     * same assignment stay.
     */
    public int deleteByAssignmentUserClass(String assignmentId, String userId, String classId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId", "userId", "classId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId, classId };
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The row comes entirely from assignment.toContentValues(). The result is the new row ID, or
     * -1 when SQLite rejects the row, because SQLiteDatabase.insert reports that case by returning
     * -1 rather than throwing.
     */
    public long insertAssignmentInfo(AssignmentInfo assignment) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert(tableName, null, assignment.toContentValues());
    }

    public AssignmentInfo findAssignmentInfo(String assignmentId, String userId) {
        String[] primaryKeys = { "assignmentId", "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null column list selects every column, so each getColumnIndex below finds its column
        // unless the table itself lacks it.
        Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        List<AssignmentInfo> times = null;

        // Every matching row is converted into the list, although only the first is returned. No
        // ORDER BY is given, so which row comes first is left to SQLite.
        if (cursor != null) {
            times = new LinkedList<AssignmentInfo>();

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the body
            // never runs and the method ends with null.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                AssignmentInfo time = new AssignmentInfo();

                // Every field follows the same pattern. When getColumnIndex gives -1 for an absent
                // column, the setter gets back the value a fresh AssignmentInfo already holds.
                // Otherwise the column is read with getString, so a SQL NULL becomes null.
                int assign_time_index = cursor.getColumnIndex("assignTime");
                time.setAssignTime(assign_time_index == -1 ? time.getAssignTime() : cursor
                        .getString(assign_time_index));

                int assignment_id_index = cursor.getColumnIndex("assignmentId");
                time.setAssignmentId(assignment_id_index == -1 ? time.getAssignmentId() : cursor
                        .getString(assignment_id_index));

                int assignment_name_index = cursor
                        .getColumnIndex("assignmentName");
                time.setAssignmentName(assignment_name_index == -1 ? time.getAssignmentName()
                        : cursor.getString(assignment_name_index));

                int assignment_type_index = cursor
                        .getColumnIndex("assignmentType");
                time.setAssignmentType(assignment_type_index == -1 ? time.getAssignmentType() : cursor
                        .getString(assignment_type_index));

                int begin_answer_time_index = cursor
                        .getColumnIndex("beginAnswerTime");
                time.setBeginAnswerTime(begin_answer_time_index == -1 ? time.getBeginAnswerTime()
                        : cursor.getString(begin_answer_time_index));

                int begin_sendback_time_index = cursor
                        .getColumnIndex("beginSendbackTime");
                time.setBeginSendbackTime(begin_sendback_time_index == -1 ? time
                        .getBeginSendbackTime() : cursor.getString(begin_sendback_time_index));

                int begin_submit_time_index = cursor
                        .getColumnIndex("beginSubmitTime");
                time.setBeginSubmitTime(begin_submit_time_index == -1 ? time.getBeginSubmitTime()
                        : cursor.getString(begin_submit_time_index));

                int chapter_id_index = cursor.getColumnIndex("chapterId");
                time.setChapterId(chapter_id_index == -1 ? time.getChapterId() : cursor
                        .getString(chapter_id_index));

                int class_id_index = cursor.getColumnIndex("classId");
                time.setClassId(class_id_index == -1 ? time.getClassId() : cursor
                        .getString(class_id_index));

                int create_time_index = cursor.getColumnIndex("createTime");
                time.setCreateTime(create_time_index == -1 ? time.getCreateTime() : cursor
                        .getString(create_time_index));

                int creater_id_index = cursor.getColumnIndex("creatorId");
                time.setCreatorId(creater_id_index == -1 ? time.getCreatorId() : cursor
                        .getString(creater_id_index));

                int end_answer_time_index = cursor.getColumnIndex("endAnswerTime");
                time.setEndAnswerTime(end_answer_time_index == -1 ? time.getEndAnswerTime() : cursor
                        .getString(end_answer_time_index));

                int end_sendback_time_index = cursor
                        .getColumnIndex("endSendbackTime");
                time.setEndSendbackTime(end_sendback_time_index == -1 ? time.getEndSendbackTime()
                        : cursor.getString(end_sendback_time_index));

                int end_submit_time_index = cursor
                        .getColumnIndex("endSubmitTime");
                time.setEndSubmitTime(end_submit_time_index == -1 ? time.getEndSubmitTime() : cursor
                        .getString(end_submit_time_index));

                int finish_time_index = cursor.getColumnIndex("finishTime");
                time.setFinishTime(finish_time_index == -1 ? time.getFinishTime() : cursor
                        .getString(finish_time_index));

                int from_user_id_index = cursor.getColumnIndex("fromUserId");
                time.setFromUserId(from_user_id_index == -1 ? time.getFromUserId() : cursor
                        .getString(from_user_id_index));

                int limit_time_index = cursor.getColumnIndex("limitTime");
                time.setLimitTime(limit_time_index == -1 ? time.getLimitTime() : cursor
                        .getString(limit_time_index));

                int remind_time_index = cursor.getColumnIndex("remindTime");
                time.setRemindTime(remind_time_index == -1 ? time.getRemindTime() : cursor
                        .getString(remind_time_index));

                int schemaIdIndex = cursor.getColumnIndex("schemaId");
                time.setSchemaId(schemaIdIndex == -1 ? time.getSchemaId() : cursor
                        .getString(schemaIdIndex));

                int scoreIndex = cursor.getColumnIndex("score");
                time.setScore(scoreIndex == -1 ? time.getScore() : cursor.getString(scoreIndex));

                int sectionIdIndex = cursor.getColumnIndex("sectionId");
                time.setSectionId(sectionIdIndex == -1 ? time.getSectionId() : cursor
                        .getString(sectionIdIndex));

                int startTimeIndex = cursor.getColumnIndex("startTime");
                time.setStartTime(startTimeIndex == -1 ? time.getStartTime() : cursor
                        .getString(startTimeIndex));

                int statusIdIndex = cursor.getColumnIndex("statusId");
                time.setStatusId(statusIdIndex == -1 ? time.getStatusId() : cursor
                        .getString(statusIdIndex));

                int subjectIdIndex = cursor.getColumnIndex("subjectId");
                time.setSubjectId(subjectIdIndex == -1 ? time.getSubjectId() : cursor
                        .getString(subjectIdIndex));

                int termIndex = cursor.getColumnIndex("term");
                time.setTerm(termIndex == -1 ? time.getTerm() : cursor.getString(termIndex));

                int userIdIndex = cursor.getColumnIndex("userId");
                time.setUserId(userIdIndex == -1 ? time.getUserId() : cursor.getString(userIdIndex));

                int textbook_id_index = cursor.getColumnIndex("textbookId");
                time.setTextbookId(textbook_id_index == -1 ? time.getTextbookId() : cursor
                        .getString(textbook_id_index));

                // cycleCount is read as a string like every other field here, so any numeric
                // conversion is left to whoever reads it.
                int cycle_count_index = cursor.getColumnIndex("cycleCount");
                time.setCycleCount(cycle_count_index == -1 ? time.getCycleCount() : cursor
                        .getString(cycle_count_index));

                int file_url_index = cursor.getColumnIndex("fileUrl");
                time.setFileUrl(file_url_index == -1 ? time.getFileUrl() : cursor
                        .getString(file_url_index));

                times.add(time);
            }

            // Closed only after all rows are copied; the built objects hold plain strings read
            // from it.
            cursor.close();
        }

        // A null cursor and an empty result both end as null here, so callers must check for null.
        if (times != null && times.size() > 0)
            return times.get(0);
        return null;
    }

}
