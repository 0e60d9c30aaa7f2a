/*
 * Stores app settings and session values as typed properties of a singleton, each backed by the
 * default SharedPreferences. Every property delegates to a read/write delegate from
 * SharedPreferenceDelegates, which uses the Kotlin property name as the preference key and returns
 * the declared default when the key is absent. The preferences instance is built lazily from the
 * current top activity on first access. Writes go through apply(), so later reads in the same
 * process see the new value at once while the disk write happens in the background.
 */
package com.brinevex.manage.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.blankj.utilcode.util.ActivityUtils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object AppConfig {

    //客户端唯一编号
    var clientId: String by SharedPreferenceDelegates.string("")

    /**
     * Cleared to empty by logout.
     */
    var token: String by SharedPreferenceDelegates.string("")

    //登录手机号
    var loginMobile: String by SharedPreferenceDelegates.string("")

    //当前学生id
    var currentStudentId: String by SharedPreferenceDelegates.string("")

    //当前学生姓名
    var currentStudentName: String by SharedPreferenceDelegates.string("")

    //当前学生信息
    var currentStudentInfo: String by SharedPreferenceDelegates.string("")

    //定位信息
    var locationInfo: String by SharedPreferenceDelegates.string("")

    /**
     * Stored under the key "childInfoFormMsgItem" with an empty default.
     */
    var childInfoFormMsgItem: String by SharedPreferenceDelegates.string("")

    //家长头像
    var parentAvatar: String by SharedPreferenceDelegates.string("")

    //家长性别
    var parentSex: String by SharedPreferenceDelegates.string("")

    //家长uid
    var userid: String by SharedPreferenceDelegates.string("")

    //uuid
    var captchaCodeUuid: String by SharedPreferenceDelegates.string("")

    //openId
    var openId: String by SharedPreferenceDelegates.string("")

    //oaid
    var oaid: String by SharedPreferenceDelegates.string("")

    var sure_instrument: String by SharedPreferenceDelegates.string("")

    //是否是第一次引导页/是否是首次安装用户（true第一次安装/false不是第一次安装）
    var guide_page: Boolean by SharedPreferenceDelegates.boolean(true)

    /**
     * Defaults to false, unlike guide_page, which defaults to true when nothing is stored yet.
     */
    var update_guide: Boolean by SharedPreferenceDelegates.boolean(false)

    /**
     * Reset to 0 by logout, the same value it has before anything is stored.
     */
    var coupon_status: Int by SharedPreferenceDelegates.int(0)

    //true:账号下还没有孩子（扫码绑定前先创建档案），false:已有孩子
    var isNotChild: Boolean by SharedPreferenceDelegates.boolean(true)

    //存储孩子端的版本号
    var childVersionCode: Int by SharedPreferenceDelegates.int(0)

    //孩子端是否需要更新
    var isChildUpdate: Boolean by SharedPreferenceDelegates.boolean(false)

    /**
     * A plain field, not delegated, so it is not persisted and is null again after each process
     * start.
     */
    var firstTimeGuide: String? = null

    //默认SharedPreferences，首次访问时通过当前顶层Activity获取
    private val preferences: SharedPreferences by lazy {
        // Evaluated once, on the first read or write of any delegated property, so an activity
        // must be on top at that moment.
        PreferenceManager.getDefaultSharedPreferences(ActivityUtils.getTopActivity())
    }

    /**
     * Only these four values are reset. loginMobile, clientId, currentStudentName and the parent
     * fields keep their stored values. Each assignment is a separate apply() write.
     */
    fun logout() {
        this.token = ""
        this.currentStudentId = ""
        this.currentStudentInfo = ""
        this.coupon_status = 0
    }

    private object SharedPreferenceDelegates {

        /**
         * Each call returns a new delegate object; getValue reads the preference on every access
         * rather than caching it.
         */
        fun int(defaultValue: Int = 0) = object : ReadWriteProperty<AppConfig, Int> {
            override fun getValue(thisRef: AppConfig, property: KProperty<*>): Int = preferences.getInt(property.name, defaultValue)
            override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Int) {
                preferences.edit().putInt(property.name, value).apply()
            }
        }

        fun long(defaultValue: Long = 0L) = object : ReadWriteProperty<AppConfig, Long> {
            override fun getValue(thisRef: AppConfig, property: KProperty<*>): Long = preferences.getLong(property.name, defaultValue)
            override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Long) {
                preferences.edit().putLong(property.name, value).apply()
            }
        }

        fun boolean(defaultValue: Boolean = false) = object : ReadWriteProperty<AppConfig, Boolean> {
            override fun getValue(thisRef: AppConfig, property: KProperty<*>): Boolean = preferences.getBoolean(property.name, defaultValue)
            override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Boolean) {
                preferences.edit().putBoolean(property.name, value).apply()
            }
        }

        fun float(defaultValue: Float = 0f) = object : ReadWriteProperty<AppConfig, Float> {
            override fun getValue(thisRef: AppConfig, property: KProperty<*>): Float = preferences.getFloat(property.name, defaultValue)
            override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: Float) {
                preferences.edit().putFloat(property.name, value).apply()
            }
        }

        fun string(defaultValue: String = "") = object : ReadWriteProperty<AppConfig, String> {
            // A non-null default is passed, so getString returns it when the key is missing.
            override fun getValue(thisRef: AppConfig, property: KProperty<*>): String = preferences.getString(property.name, defaultValue)!!
            override fun setValue(thisRef: AppConfig, property: KProperty<*>, value: String) {
                preferences.edit().putString(property.name, value).apply()
            }
        }
    }

}
