/*
 * Inflates widget_common_dialog once, keeps references to its five views, and lets callers fill in
 * text and click handlers through setters; the class is open for subclasses.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.brinevex.manage.R

/**
 * 通用提示弹窗：标题、内容、确定、取消和右上角关闭按钮
 * 确定和取消按钮只回调，不会自动关闭弹窗，由调用方 dismiss()；关闭按钮直接关闭弹窗。
 */
open class CommonDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    constructor(context: Context) : this(context, R.style.mdialog)

    private val titleView: TextView
    private val contentView: TextView
    private val confirmView: TextView
    private val cancelView: TextView
    private val closeView: ImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_common_dialog, null, false)
        // On a screen 1080 px wide, the width set below is 864 px.
        setContentView(view)
        // 宽度为屏幕宽度的 80%
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.8).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleView = view.findViewById(R.id.widget_common_dialog_title)
        contentView = view.findViewById(R.id.widget_common_dialog_content)
        confirmView = view.findViewById(R.id.widget_common_dialog_confirm)
        cancelView = view.findViewById(R.id.widget_common_dialog_cancel)
        closeView = view.findViewById(R.id.widget_common_dialog_close)
        closeView.setOnClickListener { dismiss() }
    }

    /**
     * A String argument resolves to this overload and fills titleView; a CharSequence that is not
     * a String goes to Dialog.setTitle, which titles the window instead.
     */
    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Dialog.setTitle(Int) sets the window title, so resource titles meant for titleView go
     * through this method.
     */
    fun setTitleRes(@StringRes resId: Int) {
        titleView.setText(resId)
    }

    /**
     * Takes a CharSequence, so styled spans in the content are kept.
     */
    fun setContent(content: CharSequence) {
        contentView.text = content
    }

    /**
     * Each call replaces the previous listener on the button.
     */
    fun setConfirm(text: String, listener: View.OnClickListener) {
        confirmView.text = text
        confirmView.setOnClickListener(listener)
    }

    fun setCancelButton(text: String, listener: View.OnClickListener) {
        cancelView.text = text
        cancelView.setOnClickListener(listener)
    }

    /**
     * GONE also frees the space the view took up; nothing here makes these views visible again.
     */
    fun hideCloseButton() {
        closeView.visibility = View.GONE
    }

    fun hideCancelButton() {
        cancelView.visibility = View.GONE
    }
}
