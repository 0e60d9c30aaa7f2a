/*
 * A plain mutable holder that HandleStudent copies column by column to and from the student table;
 * each field is named after its column.
 */
package com.brinevex.manage.db

/**
 * 每个孩子一条记录：我的页面各类提示当天是否已点击（1 已点击 / 0 未点击）及其日期（yyyy-MM-dd）
 */
class StudentEntity {
    //孩子 id，主键
    var studentID: String? = null

    var bind_device_click: Int = 0
    var open_vip_click: Int = 0
    var vip_expire_click: Int = 0
    var student_update_click: Int = 0
    var other_click: Int = 0

    var bind_device_click_date: String? = null
    var open_vip_click_date: String? = null
    var vip_expire_click_date: String? = null
    var student_update_click_date: String? = null
    var other_click_date: String? = null
}
