/*
 * Keeps one local SQLite table of per-child tip click flags and dates behind a helper that is
 * built on first use and then shared. getStudentInfo reads one row by id into a StudentEntity, and
 * insertStudentInfo writes a whole entity back. To change one flag, a caller reads the entity,
 * edits its fields and inserts it again. Both public calls open the database through db().
 */
package com.brinevex.manage.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 本地 SQLite 表 student：保存每个孩子当天的红点点击状态
 * 以 studentID 为主键，插入时已存在则替换（也用于更新）；所有值都作为 SQL 参数传入。
 */
object HandleStudent {

    private const val DB_NAME = "student.db"
    private const val DB_VERSION = 1
    private const val TABLE = "student"

    /**
     * Null until the first db() call; after that, every call reuses this helper and its database.
     */
    private var helper: DbHelper? = null

    /**
     * onCreate runs only when student.db does not exist yet, so a change to the CREATE TABLE text
     * reaches only a new database.
     */
    private class DbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (" +
                        "studentID TEXT PRIMARY KEY, " +
                        "bind_device_click INTEGER, open_vip_click INTEGER, vip_expire_click INTEGER, " +
                        "student_update_click INTEGER, other_click INTEGER, " +
                        "bind_device_click_date TEXT, open_vip_click_date TEXT, vip_expire_click_date TEXT, " +
                        "student_update_click_date TEXT, other_click_date TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper and overwrite
     * the field.
     */
    @Synchronized
    private fun db(context: Context): SQLiteDatabase {
        // The helper keeps the application context rather than the caller's, because it stays in
        // this object's field after the calling screen is gone.
        val h = helper ?: DbHelper(context.applicationContext).also { helper = it }
        return h.writableDatabase
    }

    /**
     * 查询孩子的记录，没有时返回 null
     */
    fun getStudentInfo(context: Context, studentId: String?): StudentEntity? {
        if (studentId == null) return null
        // The id is bound to the ? placeholder rather than spliced into the SQL, and use closes
        // the cursor on both returns.
        db(context).query(TABLE, null, "studentID = ?", arrayOf(studentId), null, null, null).use {
            if (!it.moveToFirst()) return null
            return StudentEntity().apply {
                studentID = it.getString(it.getColumnIndexOrThrow("studentID"))
                bind_device_click = it.getInt(it.getColumnIndexOrThrow("bind_device_click"))
                open_vip_click = it.getInt(it.getColumnIndexOrThrow("open_vip_click"))
                vip_expire_click = it.getInt(it.getColumnIndexOrThrow("vip_expire_click"))
                student_update_click = it.getInt(it.getColumnIndexOrThrow("student_update_click"))
                other_click = it.getInt(it.getColumnIndexOrThrow("other_click"))
                bind_device_click_date = it.getString(it.getColumnIndexOrThrow("bind_device_click_date"))
                open_vip_click_date = it.getString(it.getColumnIndexOrThrow("open_vip_click_date"))
                vip_expire_click_date = it.getString(it.getColumnIndexOrThrow("vip_expire_click_date"))
                student_update_click_date = it.getString(it.getColumnIndexOrThrow("student_update_click_date"))
                other_click_date = it.getString(it.getColumnIndexOrThrow("other_click_date"))
            }
        }
    }

    /**
     * 插入或替换孩子的记录
     */
    fun insertStudentInfo(context: Context, entity: StudentEntity) {
        // Every column is put, so a replace writes the whole row from this entity, and fields left
        // at their defaults overwrite the stored values.
        val values = ContentValues().apply {
            put("studentID", entity.studentID)
            put("bind_device_click", entity.bind_device_click)
            put("open_vip_click", entity.open_vip_click)
            put("vip_expire_click", entity.vip_expire_click)
            put("student_update_click", entity.student_update_click)
            put("other_click", entity.other_click)
            put("bind_device_click_date", entity.bind_device_click_date)
            put("open_vip_click_date", entity.open_vip_click_date)
            put("vip_expire_click_date", entity.vip_expire_click_date)
            put("student_update_click_date", entity.student_update_click_date)
            put("other_click_date", entity.other_click_date)
        }
        // CONFLICT_REPLACE deletes any row with the same studentID and inserts this one, so two
        // calls for id 5 leave one row holding the newer values.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
