/*
 * Holds visibility shortcuts for views, a password show/hide toggle for EditText, and a helper
 * that places an icon above a TextView's text.
 */
package com.brinevex.manage.ext

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
/**
 *  获取EditText密码是否隐藏
 *  @return 当前隐藏则返回true
 */
fun EditText.inputTypeIsGonePassword():Boolean {
   // This is true only when inputType equals exactly this combination, so any extra flag makes it
   // false.
   return this.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
}
/**
 *  设置EditText密码是显示
 */
fun EditText.setInputTypeAsVisiblePassword() {
    this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    // This places the cursor after the last character once the input type has been replaced.
    this.setSelection(this.text!!.length)
}

/**
 *  设置EditText密码是隐藏
 */
fun EditText.setInputTypeAsGonePassword() {
    // This is the exact value that inputTypeIsGonePassword checks for.
    this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    this.setSelection(this.text!!.length)
}
/**
 * 在TextView上方显示一个icon
 * @param iconResId icon的资源id
 */
fun TextView.topIcon(iconResId: Int) {
    // The drawable is loaded with the top activity as the context. It is drawn at its intrinsic
    // size in the top slot, and the other slots are cleared.
    this.setCompoundDrawablesRelativeWithIntrinsicBounds(
        null,
        ContextCompat.getDrawable(
            ActivityUtils.getTopActivity(),
            iconResId
        ),
        null,
        null
    )
}
