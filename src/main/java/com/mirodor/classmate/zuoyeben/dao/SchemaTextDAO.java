/*
 * Holds a fixed table name and a required SQLiteOpenHelper for schema-text data, and defines no
 * query or write methods.
 */
package com.mirodor.classmate.zuoyeben.dao;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 教材版本与教材信息的数据访问
 */
public final class SchemaTextDAO
{
    // 教材表
    private String tableName; 
    
    // SQLite数据库操作器
    private SQLiteOpenHelper helper;

    /**
     * 构造方法
     */
    public SchemaTextDAO(SQLiteOpenHelper helper)
    {
        if (helper == null)
        {
            throw new SQLiteException(
                "Init SchemaTextDAO failed: SQLiteOpenHelper is null");
        }
        this.helper = helper;
        // Both fields are set only here, and a null helper is rejected above.
        this.tableName = "schemaText";
    }
}
