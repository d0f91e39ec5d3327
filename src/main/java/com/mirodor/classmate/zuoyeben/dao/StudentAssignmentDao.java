/*
 * Stores per-student assignment status rows in the local "stuAsmStatus" table through a
 * SQLiteOpenHelper required at construction. Each method builds its where clause with
 * AppUtils.buildWhereClause from a fixed column list and passes the values in that same order. The
 * three keyed operations match different columns. Updates match assignmentId, userId, classId and
 * stuId, and the lookup matches assignmentId, userId and stuId without classId. The delete matches
 * only assignmentId and userId. Batch inserts share one transaction, and a failure there is
 * printed rather than passed back to the caller.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;

import java.util.LinkedList;
import java.util.List;

/**
 * DAO for the locally cached per-student assignment status (table "stuAsmStatus").
 */
public final class StudentAssignmentDao {
    /**
     * Set once by the constructor and used on every call to open the database.
     */
    private SQLiteOpenHelper dbHelper;
    private String tableName;

    public StudentAssignmentDao(SQLiteOpenHelper helper) {

        if (helper == null) {
            // A null helper is rejected here with SQLiteException, so later calls can use dbHelper
            // directly.
            throw new SQLiteException("Init StudentAssignmentDAO failed: SQLiteOpenHelper is null");
        }

        dbHelper = helper;
        tableName = "stuAsmStatus";
    }

    /**
     * All four ids must match. The result is the count of rows changed: 0 when no such row exists,
     * in which case nothing is inserted.
     */
    public int updateStudentAssignment(ContentValues values, String assignmentId, String userId,
            String classId, String stuId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId",
                "userId", "classId", "stuId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId, classId, stuId };
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Clears every class and student row for this assignment and userId, returning the number
     * deleted.
     */
    public int deleteByAssignmentAndUser(String assignmentId, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] primaryKeys = { "assignmentId",
                "userId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId };
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * With no classId in the filter, rows that differ only in classId all match, and only the
     * first, in no fixed order, is returned.
     */
    public StudentAssignment findStudentAssignment(String assignmentId, String userId, String stuId) {
        String[] primaryKeys = { "assignmentId",
                "userId", "stuId" };
        String whereClause = AppUtils.buildWhereClause(primaryKeys);
        String[] whereArgs = { assignmentId, userId, stuId };

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);

        List<StudentAssignment> times = null;

        if (cursor != null) {
            times = new LinkedList<StudentAssignment>();

            // An empty cursor skips the loop because isAfterLast is already true, which leads to a
            // null result.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                StudentAssignment time = new StudentAssignment();

                // Each field reads its column as a string when getColumnIndex finds it, and
                // otherwise keeps the default of a new StudentAssignment.
                int begin_submit_time_index = cursor
                        .getColumnIndex("beginSubmitTime");
                time.setBeginSubmitTime(begin_submit_time_index == -1 ? time.getBeginSubmitTime()
                        : cursor.getString(begin_submit_time_index));

                int status_id_index = cursor.getColumnIndex("statusId");
                time.setStatusId(status_id_index == -1 ? time.getStatusId() : cursor
                        .getString(status_id_index));

                int begin_sendback_time_index = cursor
                        .getColumnIndex("beginSendbackTime");
                time.setBeginSendbackTime(begin_sendback_time_index == -1 ? time
                        .getBeginSendbackTime() : cursor.getString(begin_sendback_time_index));

                int cycle_count_index = cursor.getColumnIndex("cycleCount");
                time.setCycleCount(cycle_count_index == -1 ? time.getCycleCount() : cursor
                        .getString(cycle_count_index));

                int end_sendback_time_index = cursor
                        .getColumnIndex("endSendbackTime");
                time.setEndSendbackTime(end_sendback_time_index == -1 ? time.getEndSendbackTime()
                        : cursor.getString(end_sendback_time_index));

                int assign_time_index = cursor.getColumnIndex("assignTime");
                time.setAssignTime(assign_time_index == -1 ? time.getAssignTime() : cursor
                        .getString(assign_time_index));

                int end_answer_time_index = cursor
                        .getColumnIndex("endAnswerTime");
                time.setEndAnswerTime(end_answer_time_index == -1 ? time.getEndAnswerTime()
                        : cursor.getString(end_answer_time_index));

                int stu_id_index = cursor.getColumnIndex("stuId");
                time.setStuId(stu_id_index == -1 ? time.getStuId() : cursor
                        .getString(stu_id_index));

                int end_submit_time_index = cursor
                        .getColumnIndex("endSubmitTime");
                time.setEndSubmitTime(end_submit_time_index == -1 ? time.getEndSubmitTime()
                        : cursor.getString(end_submit_time_index));

                int file_url_index = cursor.getColumnIndex("fileUrl");
                time.setFileUrl(file_url_index == -1 ? time.getFileUrl() : cursor
                        .getString(file_url_index));

                int begin_answer_time_index = cursor
                        .getColumnIndex("beginAnswerTime");
                time.setBeginAnswerTime(begin_answer_time_index == -1 ? time.getBeginAnswerTime()
                        : cursor.getString(begin_answer_time_index));

                int assignment_id_index = cursor.getColumnIndex("assignmentId");
                time.setAssignmentId(assignment_id_index == -1 ? time.getAssignmentId()
                        : cursor.getString(assignment_id_index));

                int class_id_index = cursor.getColumnIndex("classId");
                time.setClassId(class_id_index == -1 ? time.getClassId() : cursor
                        .getString(class_id_index));

                int userIdIndex = cursor.getColumnIndex("userId");
                time.setUserId(userIdIndex == -1 ? time.getUserId() : cursor
                        .getString(userIdIndex));

                int assignment_name_index = cursor.getColumnIndex("assignmentName");
                time.setAssignmentName(assignment_name_index == -1 ? time.getAssignmentName() : cursor
                        .getString(assignment_name_index));

                times.add(time);
            }

            cursor.close();
        }

        // Null both when the cursor is null and when no row matched.
        if (times != null && times.size() > 0)
            return times.get(0);
        return null;
    }

    public void insertStudentAssignments(List<StudentAssignment> studentAssignments) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Insert all rows in a single transaction
        db.beginTransaction();
        try {
            for (StudentAssignment info : studentAssignments) {
                // A row SQLite rejects makes insert return -1 without throwing, so that row is not
                // added and the remaining rows are still inserted.
                db.insert(tableName, null, info.toContentValues());
            }
            // Marks the batch for commit only after every insert has returned; endTransaction in
            // finally then commits it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is printed but not rethrown, so after the rollback in finally the
            // method returns normally with no rows written. A null list ends the same way.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
