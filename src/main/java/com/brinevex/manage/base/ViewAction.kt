/*
 * Carries an integer action code and an optional Bundle of extras to a view. Each with overload
 * creates the Bundle if needed, writes one entry and returns this same instance for chaining. The
 * typed overloads go through a private helper that picks the Bundle setter from the type of a
 * default value.
 */
package com.brinevex.manage.base

import android.os.Bundle
import android.os.Parcelable

import java.util.ArrayList

data class ViewAction(
    val value: Int,
    var extra: Bundle? = null
) {

    /**
     * Merges into an existing Bundle, so same-named keys are overwritten; when extra is null, the
     * given Bundle itself is kept rather than copied.
     */
    fun with(extra: Bundle): ViewAction {
        if (this.extra == null) {
            this.extra = extra
        } else {
            this.extra!!.putAll(extra)
        }
        return this
    }

    fun with(key: String, value: String): ViewAction {
        return with(key, value, "")
    }

    fun with(key: String, value: Double): ViewAction {
        return with(key, value, 0.0)
    }

    fun with(key: String, value: Float): ViewAction {
        return with(key, value, 0.0f)
    }

    fun with(key: String, value: Int): ViewAction {
        return with(key, value, 0)
    }

    fun with(key: String, value: Long): ViewAction {
        return with(key, value, 0L)
    }

    fun with(key: String, value: Boolean): ViewAction {
        return with(key, value, false)
    }

    fun with(key: String, value: ArrayList<out Parcelable>): ViewAction {
        if (extra == null) {
            extra = Bundle()
        }

        extra?.putParcelableArrayList(key, value)

        return this
    }

    // the default value only selects which Bundle setter is used
    private fun with(key: String, value: Any?, dValue: Any? = null): ViewAction {
        if (extra == null) {
            extra = Bundle()
        }

        // Never taken from the public overloads, since each passes a non-null default; a null
        // default would only create an empty Bundle.
        if (dValue == null) {
            return this
        }

        when (dValue) {
            is Double -> extra?.putDouble(key, value as Double)
            is Float -> extra?.putFloat(key, value as Float)
            is Int -> extra?.putInt(key, value as Int)
            is Long -> extra?.putLong(key, value as Long)
            is String -> extra?.putString(key, value as String)
            is Boolean -> extra?.putBoolean(key, value as Boolean)
        }
        return this
    }

    companion object {

        /**
         * Shorthand for an action with no extras.
         */
        fun start(action: Int): ViewAction {
            return ViewAction(action)
        }
    }

}
