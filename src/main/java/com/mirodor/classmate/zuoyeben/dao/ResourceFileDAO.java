/*
 * Tracks per-user resource files in the SQLite table "resourceFile": each file's IDs, names, URLs,
 * type, suffix and an isLoaded flag. Records are found by user and resource, optionally by
 * isLoaded, or singly by file ID. They are inserted one at a time or in a batch transaction,
 * updated from a FileInfo, and deleted by resource or by age. Each method gets a database from the
 * shared SQLiteOpenHelper on every call. Every query passes its cursor to cursorToFiles, which
 * builds FileInfo objects and closes the cursor.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.FileInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取资源文件具体信息
 */
public final class ResourceFileDAO
{
    // 资源文件表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public ResourceFileDAO(SQLiteOpenHelper helper)
    {
        // A null helper is rejected at construction, so later methods use helper unchecked.
        if (helper == null)
        {
            throw new SQLiteException(
                "Init ResourceFileDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        // The table name is fixed here and used unquoted by every statement below.
        this.tableName = "resourceFile";
    }
    
    /**
     * Cursor转换成文件列表
     * @return 文件列表
     */
    private static List<FileInfo> cursorToFiles(Cursor cursor)
    {
        // 为空时直接返回空
        if (cursor == null)
        {
            // A null cursor gives null; findFile checks for this, while the list-returning finders
            // pass it on to their callers.
            return null;
        }
        // 循环取值转化成一个文件集合
        List<FileInfo> files = new LinkedList<FileInfo>();
        // An empty cursor is after its last row once moveToFirst runs, so no FileInfo is built and
        // the list is empty.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            FileInfo file = new FileInfo();

            int index;
            index = cursor.getColumnIndex("fileId");
            // Each -1 index keeps the FileInfo default; fileId, resourceId, fileType, isLoaded and
            // userId are read with getInt, the names, URLs and suffix with getString.
            file.setFileId(index == -1 ? file.getFileId() : cursor.getInt(index));
            index = cursor.getColumnIndex("resourceId");
            file.setResourceId(index == -1 ? file.getResourceId() : cursor.getInt(index));
            index = cursor.getColumnIndex("fileType");
            file.setFileType(index == -1 ? file.getFileType() : cursor.getInt(index));
            index = cursor.getColumnIndex("fileName");
            file.setFileName(index == -1 ? file.getFileName() : cursor.getString(index));
            index = cursor.getColumnIndex("thumbFileName");
            file.setThumbFileName(index == -1 ? file.getThumbFileName() : cursor.getString(index));
            index = cursor.getColumnIndex("fileUrl");
            file.setFileUrl(index == -1 ? file.getFileUrl() : cursor.getString(index));
            index = cursor.getColumnIndex("isLoaded");
            file.setIsLoaded(index == -1 ? file.getIsLoaded() : cursor.getInt(index));
            index = cursor.getColumnIndex("thumbFileUrl");
            file.setThumbFileUrl(index == -1 ? file.getThumbFileUrl() : cursor.getString(index));
            index = cursor.getColumnIndex("userId");
            file.setUserId(index == -1 ? file.getUserId() : cursor.getInt(index));
            index = cursor.getColumnIndex("fileSuffix");
            file.setFileSuffix(index == -1 ? file.getFileSuffix() : cursor.getString(index));
            
            // 加入文件集合中
            files.add(file);
            // 下一条记录
            cursor.moveToNext();
        }
        // 关闭Cursor
        cursor.close();

        // 返回文件列表
        return files;
    }   
    
    /**
     * 更新资源文件下载状态
     * @param fileInfo 资源文件信息
     * @return 更新的记录数
     */
    public int updateFile(FileInfo fileInfo)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId",
                "fileId"});
        // The key values come from the FileInfo itself, in the order userId then fileId, to match
        // the column list; for userId 7 and fileId 42 the args are {"7", "42"}.
        String[] args = {String.valueOf(fileInfo.getUserId()), 
                String.valueOf(fileInfo.getFileId())};
        // Every column that toContentValues supplies, isLoaded included, is written to the matched
        // rows; returns how many rows changed.
        return db.update(tableName, fileInfo.toContentValues(), where, args);
    }  
    
    /**
     * 获取指定资源文件
     * @param userId 用户编号
     * @param fileId 资源文件编号
     * @return 文件信息
     */
    public FileInfo findFile(String userId, String fileId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"fileId", "userId"});
        // The column list here is fileId then userId, so the args are in that order too, the
        // reverse of the method's parameters.
        String[] args = {fileId, userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成文件模型列表
        List<FileInfo> fileInfos = cursorToFiles(cursor);
        
        // When several rows share a fileId and userId, only the first in cursor order is returned;
        // with no rows, or a null cursor, the result is null.
        if (fileInfos != null && fileInfos.size() > 0)
        {
            return fileInfos.get(0);
        }
        return null;
    }
    
    /**
     * 按下载状态查找用户指定资源的文件
     * @param userId 用户编号
     * @param resourceId 资源编号
     * @param isLoaded 下载状态
     * @return 文件列表
     */
    public List<FileInfo> findByUserResourceLoaded(String userId, String resourceId, 
            String isLoaded)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId", "resourceId", "isLoaded"});
        // isLoaded is bound as text, in third place after userId and resourceId.
        String[] args = {userId, resourceId, isLoaded};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成文件模型列表
        return cursorToFiles(cursor);
    }
    
    /**
     * 删除用户的指定时间之前的资源文件信息
     * @param userId 用户编号
     * @param time 指定时间
     */
    public void deleteUpdatedBefore(String userId, long time)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 删除过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"}) +  " and "
                + "updateTime<?";
        // time is bound as decimal text, so time 1500 deletes this user's rows whose updateTime is
        // below 1500; the deleted count is not returned.
        String[] args = {userId, String.valueOf(time)};
        db.delete(tableName, where, args);
    }  
    
    /**
     * 批量插入资源文件
     * @param fileInfos 资源文件列表
     * @return true 插入成功 false 插入失败
     */
    public boolean insertAll(List<FileInfo> fileInfos)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 开始事务
        db.beginTransaction();
        // 加入批量插入的语句
        try
        {
            // 逐条插入后设置事务成功标志
            for (FileInfo fileInfo : fileInfos)
            {
                db.insert(tableName, null, fileInfo.toContentValues());
            }
            db.setTransactionSuccessful();
            // The finally block still runs endTransaction before this return, and with the success
            // flag set the batch is committed.
            return true;
        }
        catch (Exception e)
        {
            // 异常
            e.printStackTrace();
            // Any failure, including a null list, is logged and turned into false, and the
            // unmarked transaction is rolled back by endTransaction.
            return false;
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * 删除用户指定资源的文件信息
     * @param userId 用户编号
     * @param resourceId 资源编号
     * @return 删除的记录数
     */
    public int deleteByUserAndResource(String userId, String resourceId)
    {
        // 删除过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId", "resourceId"});
        String[] args = {userId, resourceId};
        // Returns the deleted row count; the args order userId, resourceId matches the column
        // list.
        return helper.getWritableDatabase().delete(tableName, where, args);
    }  
    
    /**
     * 插入单个资源文件记录
     * @param fileInfo 资源文件信息
     * @return 插入记录的行号
     */
    public long insertFile(FileInfo fileInfo)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert failed, and that value
        // goes straight back to the caller.
        long result = db.insert(tableName, null, fileInfo.toContentValues());
        return result;
    }
    
    /**
     * 查找用户指定资源文件
     * @param userId 用户编号
     * @param resourceId 资源编号
     * @return 文件列表
     */
    public List<FileInfo> findByUserAndResource(String userId, String resourceId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId", "resourceId"});
        // userId binds first and resourceId second; the result is null if the cursor is null,
        // otherwise a list that may be empty.
        String[] args = {userId, resourceId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成文件模型列表
        return cursorToFiles(cursor);
    }
}
