/*
 * Reads, bulk-inserts and deletes per-user section rows in the SQLite table "section". findByUser
 * turns the query cursor into SectionInfo objects itself and closes the cursor. insertAll writes a
 * batch in one transaction. Each method gets its database from the shared SQLiteOpenHelper when it
 * is called.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取章节具体信息
 */
public final class SectionDAO
{
    // 章节表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public SectionDAO(SQLiteOpenHelper helper)
    {
        // A null helper fails here, so no method below needs a null check.
        if (helper == null)
        {
            throw new SQLiteException(
                "Init SectionDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        this.tableName = "section";
    }
    
    /**
     * 查询用户的所有章节列表，并且转换成集合
     * @param userId 用户编号
     * @return 章节列表
     */
    public List<SectionInfo> findByUser(String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"});
        String[] args = {userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // A null cursor gives null, so callers must handle null as well as an empty list.
        if (cursor == null)
        {
            return null;
        }
        // 遍历记录列表生成记录列表
        List<SectionInfo> sectionInfos = new LinkedList<SectionInfo>();
        // With no matching rows, moveToFirst leaves the cursor after the last row, and an empty
        // list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            SectionInfo sectionInfo = new SectionInfo();
            
            int index;
            index = cursor.getColumnIndex("sectionId"); // 章节编号
            // Every column is read as a string; when getColumnIndex returns -1, the field keeps
            // its SectionInfo constructor value.
            sectionInfo.setSectionId(index == -1 ? sectionInfo.getSectionId() : cursor.getString(index)); 
            index = cursor.getColumnIndex("chapterId"); // 所属章编号
            sectionInfo.setChapterId(index == -1 ? sectionInfo.getChapterId() : cursor.getString(index));
            index = cursor.getColumnIndex("sectionName"); // 章节名称
            sectionInfo.setSectionName(index == -1 ? sectionInfo.getSectionName() : cursor.getString(index));
            index = cursor.getColumnIndex("userId"); // 用户编号
            sectionInfo.setUserId(index == -1 ? sectionInfo.getUserId() : cursor.getString(index));

            // 加入章节集合中
            sectionInfos.add(sectionInfo);
            // 指向下一条记录
            cursor.moveToNext();
        }
        // 关闭Cursor
        cursor.close();
        // 返回章节列表
        return sectionInfos;
    }
    
    /**
     * 批量插入章节信息
     * @param sectionInfos 章节信息列表
     * @return true 插入成功 false 插入失败
     */
    public boolean insertAll(List<SectionInfo> sectionInfos)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 开始事务
        db.beginTransaction();
        // 加入批量插入的语句
        try
        {
            // 逐条插入后设置事务成功标志
            for (SectionInfo vo : sectionInfos)
            {
                db.insert(tableName, null, vo.toContentValues());
            }
            // Reached only after every insert call returned; this flag lets endTransaction commit
            // rather than roll back.
            db.setTransactionSuccessful();
            return true;
        }
        catch (Exception e)
        {
            // 异常信息
            e.printStackTrace();
            // Exceptions, including one from a null list, are logged and reported as false, and
            // the transaction is rolled back in the finally block.
            return false;
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * 删除用户的所有章节信息
     * @param userId 用户编号
     * @return 删除的记录数
     */
    public int deleteByUser(String userId)
    {
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"});
        // All of this user's section rows are removed; returns the count, 0 when none exist.
        String[] args = { userId };
        // 返回删除的条数
        return helper.getWritableDatabase().delete(tableName, where, args);
    }
}
