/*
 * Keeps per-user resource records in the SQLite table "resource". It finds them by user, by
 * teacher or by update time, deletes them by resource or by age, and inserts batches in one
 * transaction. Each method gets a database from the shared SQLiteOpenHelper on every call. Filters
 * come from AppUtils.buildWhereClause, in places with an updateTime comparison appended, and the
 * args follow the same column order. Every query hands its cursor to cursorToResources, which
 * builds ResourceInfo objects and closes the cursor.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 获取资源具体信息
 */
public final class ResourceDAO
{    
    // 资源表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public ResourceDAO(SQLiteOpenHelper helper)
    {
        // A null helper is rejected up front, so the other methods use helper without a null
        // check.
        if (helper == null)
        {
            throw new SQLiteException(
                "Init ResourceDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        // Used unquoted as the table in every statement of this class.
        this.tableName = "resource";
    }
    
    /**
     * Cursor转换成资源列表
     * @return 资源列表
     */
    private static List<ResourceInfo> cursorToResources(Cursor cursor)
    {
        // 为空时直接返回空
        if (cursor == null)
        {
            // A null cursor gives null, not an empty list, so each find method can return null.
            return null;
        }
        // 循环取值转化成一个资源集合
        List<ResourceInfo> resources = new LinkedList<ResourceInfo>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the result is an empty
        // list.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            ResourceInfo resource = new ResourceInfo();

            int index;
            // An index of -1 means the column is absent, and the constructor's value stays;
            // resourceName, resourceType and classId are read with getString, and every other
            // column is read with getInt.
            index = cursor.getColumnIndex("resourceId");
            resource.setResourceId(index == -1 ? resource.getResourceId() : 
                    cursor.getInt(index));
            index = cursor.getColumnIndex("resourceName");
            resource.setResourceName(index == -1 ? resource.getResourceName() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("resourceType");
            resource.setResourceType(index == -1 ? resource.getResourceType() : 
                    cursor.getString(index));
            index = cursor.getColumnIndex("teacherId");
            resource.setTeacherId(index == -1 ? resource.getTeacherId() : 
                    cursor.getInt(index));
            index = cursor.getColumnIndex("updateTime");
            resource.setUpdateTime(index == -1 ? resource.getUpdateTime() : 
                    cursor.getInt(index));

            index = cursor.getColumnIndex("chapterId");
            resource.setChapterId(index == -1 ? resource.getChapterId() : cursor.getInt(index));
            index = cursor.getColumnIndex("createTime");
            resource.setCreateTime(index == -1 ? resource.getCreateTime() : cursor.getInt(index));
            index = cursor.getColumnIndex("schemaId");
            resource.setSchemaId(index == -1 ? resource.getSchemaId() : cursor.getInt(index));
            index = cursor.getColumnIndex("sectionId");
            resource.setSectionId(index == -1 ? resource.getSectionId() : cursor.getInt(index));
            index = cursor.getColumnIndex("subjectId");
            resource.setSubjectId(index == -1 ? resource.getSubjectId() : cursor.getInt(index));
            index = cursor.getColumnIndex("textId");
            resource.setTextId(index == -1 ? resource.getTextId() : cursor.getInt(index));
            index = cursor.getColumnIndex("userId");
            resource.setUserId(index == -1 ? resource.getUserId() : cursor.getInt(index));
            index = cursor.getColumnIndex("classId");
            resource.setClassId(index == -1 ? resource.getClassId() : cursor.getString(index));
            
            // 加入资源集合中
            resources.add(resource);
            // 下一条记录
            cursor.moveToNext();
        }
        // 关闭Cursor
        cursor.close();
        // 返回资源集合
        return resources;
    }
    
    /**
     * 删除用户的指定资源
     * @param resourceId 资源编号
     * @param userId 用户编号
     * @return 删除的记录数
     */
    public int deleteByResourceAndUser(String resourceId, String userId)
    {
        // 删除过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"resourceId", "userId"});
        // resourceId binds the first placeholder and userId the second, matching the column list
        // above.
        String[] args = {resourceId, userId};

        // Returns the number of deleted rows, 0 when none match.
        return helper.getWritableDatabase().delete(tableName, where, args);
    }  
    
    /**
     * 查询用户的资源信息
     * @param userId 用户编号
     * @return 资源信息
     */
    public List<ResourceInfo> findByUser(String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"});
        String[] args = {userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成资源模型列表
        return cursorToResources(cursor);
    }
    
    /**
     * 删除用户的指定时间之前的资源信息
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
        // The time becomes its decimal text, so time 1500 gives args {userId, "1500"} and deletes
        // that user's rows with updateTime below 1500; the count of deleted rows is dropped.
        String[] args = {userId, String.valueOf(time)};
        db.delete(tableName, where, args);
    }  
    
    /**
     * 批量插入资源信息
     * @param resourceInfos 资源信息列表
     * @return true 插入成功 false 插入失败
     */
    public boolean insertAll(List<ResourceInfo> resourceInfos)
    {
        // SQLite数据库写入权限
        SQLiteDatabase db = helper.getWritableDatabase();
        // 开始事务
        db.beginTransaction();
        try
        {
            // 逐条插入后设置事务成功标志
            for (ResourceInfo resourceInfo : resourceInfos)
            {
                db.insert(tableName, null, resourceInfo.toContentValues());
            }
            db.setTransactionSuccessful();
            // The finally block runs endTransaction before this value reaches the caller, and
            // because the success flag is set, the inserts are committed.
            return true;
        }
        catch (Exception e)
        {
            // 异常
            e.printStackTrace();
            // Any exception, including a NullPointerException from a null list, is logged and
            // reported as false; the flag was never set, so endTransaction rolls the batch back.
            return false;
        }
        finally
        {
            db.endTransaction();
        }
    }
    
    /**
     * 根据用户和指定时间查找用户资源
     * @param userId 用户编号
     * @param time 更新时间
     * @return 资源列表
     */
    public List<ResourceInfo> findUpdatedAfter(String userId, String time)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"}) + " and "
                + "updateTime>?";
        // String.valueOf on a String returns the same text, or "null" when time is null; that text
        // is then what updateTime is compared against with >.
        String[] args = {userId, String.valueOf(time)};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成资源模型列表
        return cursorToResources(cursor);
    }
    
    /**
     * 根据用户和教师查找用户资源
     * @param teacherId 教师编号
     * @param userId 用户编号
     * @return 资源列表
     */
    public List<ResourceInfo> findByTeacherAndUser(String teacherId, 
            String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"teacherId", "userId"});
        // teacherId binds first and userId second, matching the column order passed to
        // buildWhereClause.
        String[] args = {teacherId, userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // 转换成资源模型列表
        return cursorToResources(cursor);
    }
}
