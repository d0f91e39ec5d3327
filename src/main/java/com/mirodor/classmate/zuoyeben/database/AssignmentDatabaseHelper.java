/*
 * Defines the SQLite schema of the local "assignment" database on Android. It creates the tables
 * on first open and migrates files stored at versions 2 and 3 up to version 4. SQLiteOpenHelper
 * compares the stored schema version with DATABASE_VERSION to decide whether onCreate or onUpgrade
 * runs. The version-2 migration rebuilds the resource table inside one transaction: it renames the
 * table, recreates it, then copies rows across using a column list read back through
 * queryColumnNames. Versions 2 and 3 then both receive the grading and student-answer tables that
 * version 4 added.
 */
package com.mirodor.classmate.zuoyeben.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class AssignmentDatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    // 数据库版本号
    private static final int DATABASE_VERSION = 4;

    /**
     * Every instance opens the database named "assignment", so separate helpers in the app all
     * work on the same file.
     */
    public AssignmentDatabaseHelper(Context context) {
        this(context, "assignment");
    }

    private AssignmentDatabaseHelper(Context context, String databaseName) {
        // A null factory means cursors are created the default way. DATABASE_VERSION passed here
        // is what the helper compares against the stored version when the database is first
        // opened.
        super(context, databaseName, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * 查询表中的所有字段
     *
     * @param tableName 表名
     * @return 所有字段名称
     */
    private static String[] queryColumnNames(SQLiteDatabase db,
                                             String tableName) {
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            // The table name is concatenated into the SQL text because identifiers cannot be bound
            // as query parameters. Callers must pass only a table name they build themselves.
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null == cursor) {
                return null;
            }
            int columnIndexName = cursor.getColumnIndex("name");
            if (columnIndexName == -1)
                return null;
            // The array is sized from the row count before the loop, and the loop visits each row
            // once, so index never passes the last slot.
            columnNames = new String[cursor.getCount()];
            int index = 0;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                    .moveToNext()) {
                columnNames[index] = cursor.getString(columnIndexName);
                index++;
            }
        } catch (Exception e) {
            // A failure is only printed, so the caller receives null or an array filled up to the
            // row that failed.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor after the early return for a missing name
            // column and after errors alike.
            if (null != cursor) {
                cursor.close();
            }
        }
        return columnNames;
    }

    /**
     * Runs only when no database file exists yet. Each statement uses IF NOT EXISTS, and the
     * tables have no keys or constraints linking them, so the order of creation does not matter.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS loginInfo (userId INT, account TEXT, password TEXT, userName TEXT)"); // 登录信息
        db.execSQL("CREATE TABLE IF NOT EXISTS userClass (userId INT, classId TEXT, schoolId TEXT, classRole TEXT, className TEXT, entranceYear TEXT, schoolName TEXT, isDefault TEXT)"); // 用户班级
        // Every column here, including ids and times, is declared TEXT, so values are stored and
        // compared as strings. For example, ordering by createTime puts "10" before "9".
        db.execSQL("CREATE TABLE IF NOT EXISTS assignment (assignmentId TEXT, userId TEXT, classId TEXT, assignmentName TEXT, creatorId TEXT, createTime TEXT, fromUserId TEXT, assignTime TEXT, subjectId TEXT, schemaId TEXT, assignmentType TEXT, term TEXT, statusId TEXT, startTime TEXT, finishTime TEXT, limitTime TEXT, remindTime TEXT, chapterId TEXT, sectionId TEXT, score TEXT, beginAnswerTime TEXT, endAnswerTime TEXT, beginSendbackTime TEXT, endSendbackTime TEXT, beginSubmitTime TEXT, endSubmitTime TEXT, cycleCount TEXT, textId TEXT)"); // 作业表
        db.execSQL("CREATE TABLE IF NOT EXISTS question (questionId TEXT, assignmentId TEXT, userId TEXT, questionName TEXT, questionType TEXT, questionNum TEXT, score TEXT, subScore TEXT, objAnswer TEXT, optionsNum TEXT, studentObjAnswer TEXT, description TEXT, answerTime TEXT, studentScore TEXT, remark TEXT, needCorrect TEXT)"); // 题目表
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter (chapterId INT, userId INT, chapterName TEXT, schemaId TEXT, subjectId TEXT, textId TEXT)"); // 章
        db.execSQL("CREATE TABLE IF NOT EXISTS section (sectionId INT, chapterId INT, sectionName TEXT, userId INT)"); // 节
        db.execSQL("CREATE TABLE IF NOT EXISTS userError (assignmentId TEXT, questionNum TEXT, questionId TEXT, userId TEXT, createTime TEXT, schemaId TEXT, subjectId TEXT, optionsNum TEXT, objAnswer TEXT, questionType TEXT, chapterId TEXT, sectionId TEXT, assignmentName TEXT, syncTime TEXT, editTime TEXT, textId TEXT, classId TEXT)"); // 用户错题集
        // SQLite does not enforce the bracketed length in VARCHAR[32]. A type name containing CHAR
        // only gives the column text affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS classTeacher (teacherId INT, classId INT, userId INT, teacherName VARCHAR[32])"); // 班级教师
        db.execSQL("CREATE TABLE IF NOT EXISTS resource (resourceId INT, teacherId INT, userId INT, resourceName VARCHAR[32], resourceType VARCHAR[2], schemaId INT, subjectId INT, textId INT, chapterId INT, sectionId INT, createTime INT, updateTime INT, classId TEXT)"); // 资源讲义
        db.execSQL("CREATE TABLE IF NOT EXISTS resourceFile (fileId INT, resourceId INT, userId INT, fileType INT" // 资源讲义文件
                        + "fileName TEXT, fileName TEXT, thumbFileName TEXT, fileUrl TEXT, thumbFileUrl TEXT, isLoaded INT, updateTime INT, "
                        + "fileSuffix TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS localResourceTime (userId INT, classId INT, lastUpdateTime INT)"); // 本地资料记录更新时间
        db.execSQL("CREATE TABLE IF NOT EXISTS subject (userId INT, subjectId TEXT, subjectName TEXT)"); // 科目
        // textbook and subject are created again in the version-2 branch of onUpgrade, and the
        // tables from correctAssignment to remark are created again in its second branch. Those
        // copies must match these statements for upgraded and fresh databases to end up with the
        // same columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS textbook (userId INT, schoolId TEXT, schoolName TEXT, textbookId TEXT, textbookName TEXT, subjectId TEXT)"); // 教材

        // 批改作业表
        db.execSQL("CREATE TABLE IF NOT EXISTS correctAssignment (assignmentId TEXT, userId TEXT, classId TEXT, creatorId TEXT, createTime TEXT, assignmentName TEXT, fromUserId TEXT, assignTime TEXT, subjectId TEXT, schemaId TEXT, assignmentType TEXT, term TEXT, statusId TEXT, startTime TEXT, finishTime TEXT, limitTime TEXT, remindTime TEXT, chapterId TEXT, sectionId TEXT, score TEXT, cycleCount TEXT, beginAnswerTime TEXT, endAnswerTime TEXT, beginSendbackTime TEXT, endSendbackTime TEXT, beginSubmitTime TEXT, endSubmitTime TEXT, textbookId TEXT, fileUrl TEXT, selfStatusId TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS correctQuestion (questionId TEXT, assignmentId TEXT, userId TEXT, questionName TEXT, questionType TEXT, questionNum TEXT, score TEXT, subScore TEXT, objAnswer TEXT, optionsNum TEXT, studentObjAnswer TEXT, description TEXT, answerTime TEXT, studentScore TEXT, remark TEXT, needCorrect TEXT, subQuestionCount TEXT, answer TEXT, creatorId TEXT, subQueCount TEXT, questionBankType TEXT, optionsCount TEXT)"); //  批改题目表
        db.execSQL("CREATE TABLE IF NOT EXISTS student (userId INT, asmId TEXT, studentId TEXT, studentName TEXT)");// 学生信息

        // 学生作业、状态与答题数据
        db.execSQL("CREATE TABLE IF NOT EXISTS stuAsmStatus (beginSubmitTime TEXT, statusId TEXT, beginSendbackTime TEXT, cycleCount TEXT, endSendbackTime TEXT, assignTime TEXT, endAnswerTime TEXT, stuId TEXT, endSubmitTime TEXT, fileUrl TEXT, beginAnswerTime TEXT, assignmentId TEXT, classId TEXT, userId TEXT, assignmentName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS stuAnswer (questionId TEXT, assignmentId TEXT, userId TEXT, questionName TEXT, questionType TEXT, questionNum TEXT, score TEXT, subScore TEXT, objAnswer TEXT, optionsNum TEXT, studentObjAnswer TEXT, description TEXT, answerTime TEXT, studentScore TEXT, remark TEXT, needCorrect TEXT, subQuestionCount TEXT, answer TEXT, creatorId TEXT, subQueCount TEXT, questionBankType TEXT, optionsCount TEXT, studentSubjFile TEXT, correctStatus TEXT, corrected TEXT, needRectify TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS stuAsm (assignmentId TEXT, userId TEXT, classId TEXT, assignmentName TEXT, creatorId TEXT, createTime TEXT, fromUserId TEXT, assignTime TEXT, subjectId TEXT, schemaId TEXT, assignmentType TEXT, term TEXT, statusId TEXT, startTime TEXT, finishTime TEXT, limitTime TEXT, remindTime TEXT, chapterId TEXT, sectionId TEXT, score TEXT, beginAnswerTime TEXT, endAnswerTime TEXT, beginSendbackTime TEXT, endSendbackTime TEXT, beginSubmitTime TEXT, endSubmitTime TEXT, cycleCount TEXT, textbookId TEXT,fileUrl TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS remark (userId INT, remarkId TEXT, remarkText TEXT, remarkLang TEXT)"); // 评语
    }

    /**
     * Called when the stored version is below 4. The branches test exact values of oldVersion, not
     * a range. An old version of 2 runs both blocks, 3 runs only the second, and any other old
     * version matches neither block, so no statement runs.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String TAG = "--onUpgrade";
        Log.v(TAG, "1----" + oldVersion);
        String Table_addTextbook = "textbook";
        String Table_addSubject = "subject";
        String Table_deleteSchemaText = "schemaText";
        String Table_upgradeResource = "resource";
        if (oldVersion == 2) {
            Log.v(TAG, "2----" + oldVersion);
            Log.v(TAG, "4----addTableTextbook：" + Table_addTextbook);
            db.execSQL("CREATE TABLE IF NOT EXISTS textbook (userId INT, schoolId TEXT, schoolName TEXT, textbookId TEXT, textbookName TEXT, subjectId TEXT)"); // 教材

            Log.v(TAG, "5----addTableSubject：" + Table_addSubject);
            db.execSQL("CREATE TABLE IF NOT EXISTS subject (userId INT, subjectId TEXT, subjectName TEXT)"); // 科目

            Log.v(TAG, "6----deleteTableSchemaText：" + Table_deleteSchemaText);
            // Errors from dropping schemaText are printed and not rethrown, so execution always
            // continues with the resource rebuild.
            try {
                db.beginTransaction();
                db.execSQL("DROP TABLE IF EXISTS "
                        + (Table_deleteSchemaText));
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            Log.v(TAG, "7----upgradeTableResource:" + Table_upgradeResource);
            try {
                db.beginTransaction();
                // Renaming first keeps the existing rows under resource_temp while a fresh
                // resource table, with the current column list, takes the original name.
                String tempTable = Table_upgradeResource + "_temp";
                db.execSQL("ALTER TABLE " + Table_upgradeResource // oldTable
                        + " RENAME TO "
                        + tempTable); // renameTable

                // 重新创建新的表
                db.execSQL("CREATE TABLE IF NOT EXISTS resource (resourceId INT, teacherId INT, userId INT, resourceName VARCHAR[32], resourceType VARCHAR[2], schemaId INT, subjectId INT, textId INT, chapterId INT, sectionId INT, createTime INT, updateTime INT, classId TEXT)");

                // 从查询临时表中的查询所有字段，再插入到新建的表中
                String columnNames[] = queryColumnNames(db, tempTable);
                // The names are joined with ", ", so {resourceId, teacherId, userId} becomes
                // "resourceId, teacherId, userId". The same list appears on both sides of INSERT
                // ... SELECT, which puts each value into the column of the same name.
                String columnNamesString = "";
                for (int i = 0; i < columnNames.length; i++) {
                    columnNamesString += columnNames[i];
                    if (i != columnNames.length - 1) {
                        columnNamesString += ", ";
                    }
                }

                // Only the old table's columns are copied, and columns that exist only in the new
                // definition are left NULL. Every old column must also exist in the new table, or
                // this INSERT fails.
                db.execSQL("INSERT INTO " + Table_upgradeResource + " ("
                        + columnNamesString + ") " + " SELECT "
                        + columnNamesString + " FROM " + tempTable);

                // 删除临时表
                db.execSQL("DROP TABLE IF EXISTS "
                        + (tempTable));
                // This is only reached when the rename, create, copy and drop have all succeeded.
                // If queryColumnNames returned null, reading its length throws first, the catch
                // logs and rethrows it, and the rename is undone.
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                // Unlike the schemaText drop, this failure is rethrown and leaves onUpgrade, so
                // opening the database fails instead of continuing as if the copy had worked.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                // Failures other than SQLException are wrapped in android.database.SQLException
                // with the original exception kept as the cause, so callers see one exception type
                // from this step.
                throw new SQLException("upgrade of table " + Table_upgradeResource + " failed", e);
            } finally {
                // endTransaction runs on both the success and failure paths. It commits only if
                // setTransactionSuccessful was reached; otherwise the create, copy and drop are
                // discarded along with the rename.
                db.endTransaction();
            }

            Log.v(TAG, "3----" + 3);
        }
        // 从版本 2 升级时同样需要创建版本 4 新增的表
        if (oldVersion == 3 || oldVersion == 2) {
            // Every statement in this block uses IF NOT EXISTS, so a table that is already present
            // is left as it is.
            Log.v(TAG, "3----" + oldVersion);
            // 批改作业表
            db.execSQL("CREATE TABLE IF NOT EXISTS correctAssignment (assignmentId TEXT, userId TEXT, classId TEXT, creatorId TEXT, createTime TEXT, assignmentName TEXT, fromUserId TEXT, assignTime TEXT, subjectId TEXT, schemaId TEXT, assignmentType TEXT, term TEXT, statusId TEXT, startTime TEXT, finishTime TEXT, limitTime TEXT, remindTime TEXT, chapterId TEXT, sectionId TEXT, score TEXT, cycleCount TEXT, beginAnswerTime TEXT, endAnswerTime TEXT, beginSendbackTime TEXT, endSendbackTime TEXT, beginSubmitTime TEXT, endSubmitTime TEXT, textbookId TEXT, fileUrl TEXT, selfStatusId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS correctQuestion (questionId TEXT, assignmentId TEXT, userId TEXT, questionName TEXT, questionType TEXT, questionNum TEXT, score TEXT, subScore TEXT, objAnswer TEXT, optionsNum TEXT, studentObjAnswer TEXT, description TEXT, answerTime TEXT, studentScore TEXT, remark TEXT, needCorrect TEXT, subQuestionCount TEXT, answer TEXT, creatorId TEXT, subQueCount TEXT, questionBankType TEXT, optionsCount TEXT)"); //  批改题目表
            db.execSQL("CREATE TABLE IF NOT EXISTS student (userId INT, asmId TEXT, studentId TEXT, studentName TEXT)");// 学生信息
            // 学生作业、状态与答题数据
            db.execSQL("CREATE TABLE IF NOT EXISTS stuAsmStatus (beginSubmitTime TEXT, statusId TEXT, beginSendbackTime TEXT, cycleCount TEXT, endSendbackTime TEXT, assignTime TEXT, endAnswerTime TEXT, stuId TEXT, endSubmitTime TEXT, fileUrl TEXT, beginAnswerTime TEXT, assignmentId TEXT, classId TEXT, userId TEXT, assignmentName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS stuAnswer (questionId TEXT, assignmentId TEXT, userId TEXT, questionName TEXT, questionType TEXT, questionNum TEXT, score TEXT, subScore TEXT, objAnswer TEXT, optionsNum TEXT, studentObjAnswer TEXT, description TEXT, answerTime TEXT, studentScore TEXT, remark TEXT, needCorrect TEXT, subQuestionCount TEXT, answer TEXT, creatorId TEXT, subQueCount TEXT, questionBankType TEXT, optionsCount TEXT, studentSubjFile TEXT, correctStatus TEXT, corrected TEXT, needRectify TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS stuAsm (assignmentId TEXT, userId TEXT, classId TEXT, assignmentName TEXT, creatorId TEXT, createTime TEXT, fromUserId TEXT, assignTime TEXT, subjectId TEXT, schemaId TEXT, assignmentType TEXT, term TEXT, statusId TEXT, startTime TEXT, finishTime TEXT, limitTime TEXT, remindTime TEXT, chapterId TEXT, sectionId TEXT, score TEXT, beginAnswerTime TEXT, endAnswerTime TEXT, beginSendbackTime TEXT, endSendbackTime TEXT, beginSubmitTime TEXT, endSubmitTime TEXT, cycleCount TEXT, textbookId TEXT,fileUrl TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS remark (userId INT, remarkId TEXT, remarkText TEXT, remarkLang TEXT)"); // 评语
            Log.v(TAG, "3----4" );
        }
    }
}
