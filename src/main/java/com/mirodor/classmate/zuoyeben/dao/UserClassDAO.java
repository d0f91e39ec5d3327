/*
 * Reads a user's rows from the SQLite table "remark" and turns each row into an Item holding user
 * ID, remark ID, text and language. The class offers only this lookup. The database comes from the
 * SQLiteOpenHelper passed in, and a null helper is rejected at construction. The cursor is walked
 * from its first row and closed before the list is returned.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.model.Item;

import java.util.LinkedList;
import java.util.List;

public final class UserClassDAO
{
    // 备注表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public UserClassDAO(SQLiteOpenHelper helper)
    {
        if (helper == null)
        {
            throw new SQLiteException(
                "Init UserClassDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        // The table this class queries is "remark", fixed here and used unquoted.
        this.tableName = "remark";
    }
    
    /**
     * 查询用户的所有备注
     * @param userId 用户编号
     * @return 备注列表
     */
    public List<Item> findByUser(String userId)
    {
        // SQLite数据库读取权限
        SQLiteDatabase db = helper.getReadableDatabase();
        // 过滤条件
        String where = AppUtils.buildWhereClause(new String[]{"userId"});
        String[] args = {userId};
        // 读取信息
        Cursor cursor = db.query(tableName, null, where, 
                args, null, null, null);
        // A null cursor gives null, not an empty list.
        if (cursor == null)
        {
            return null;
        }
        // 遍历记录列表生成记录列表
        List<Item> items = new LinkedList<Item>();
        // With no matching rows, the cursor is already after its last row, so the list comes back
        // empty.
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Item item = new Item();
            
            int index;
            index = cursor.getColumnIndex("userId"); // 用户编号
            // All four columns are read as strings; a -1 index leaves the Item constructor's value
            // in place.
            item.setUserId(index == -1 ? item.getUserId() : cursor.getString(index)); 
            index = cursor.getColumnIndex("remarkId"); // 备注编号
            item.setRemarkId(index == -1 ? item.getRemarkId(): cursor.getString(index));
            index = cursor.getColumnIndex("remarkText"); // 备注内容
            item.setRemarkText(index == -1 ? item.getRemarkText() : cursor.getString(index));
            index = cursor.getColumnIndex("remarkLang"); // 备注语言
            item.setRemarkLang(index == -1 ? item.getRemarkLang() : cursor.getString(index));

            // 加入备注集合中
            items.add(item);
            // 指向下一条记录
            cursor.moveToNext();
        }
        // 关闭Cursor
        cursor.close();
        // 返回备注列表
        return items;
    }
}
