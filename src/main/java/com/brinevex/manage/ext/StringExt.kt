/*
 * Maps the policy codes "1001", "1003" and "1005" to a mode name, a label background and a text
 * colour. Any other string, including an empty one, gets the offline values. Two to overloads also
 * parse this string as JSON through GsonUtils.
 */
package com.brinevex.manage.ext

import com.brinevex.manage.R
import com.blankj.utilcode.util.GsonUtils
import java.lang.reflect.Type

/**
 * 策略码对应的模式名称
 */
val String.policyName: String
    get() {
        // Only an exact match of one of the three codes counts. For example, "1002" shows as
        // offline.
        return when (this) {
            "1001" -> "娱乐模式"
            "1003" -> "学习模式"
            "1005" -> "锁屏模式"
            else -> "离线"
        }

    }

val String.policyTextBg: Int
    get() {
        return when (this) {
            "1001" -> R.drawable.home_child_relax_state_label_bg
            "1003" -> R.drawable.home_child_study_state_label_bg
            "1005" -> R.drawable.home_child_lock_state_label_bg
            else -> R.drawable.home_child_offline_state_label_bg
        }

    }


/**
 * The three known codes share white, and only the offline case uses gray.
 */
val String.policyTextColor: Int
    get() {
        return when (this) {
            "1001" -> getColour(R.color.white)
            "1003" -> getColour(R.color.white)
            "1005" -> getColour(R.color.white)
            else -> getColour(R.color.gray_999)
        }

    }


/**
 * Parses this JSON into an instance of the given class.
 */
fun <T> String.to(clz: Class<T>): T {
    return GsonUtils.fromJson(this, clz)
}

/**
 * Takes a Type so that generic targets such as lists keep their element type.
 */
fun <T>  String.to(type: Type): T {
    return GsonUtils.fromJson(this, type)
}
