/*
 * Shows a full-screen status dialog with a title, a message, a confirm button, an optional close
 * button and a state icon that can spin, show success or show failure. The constructor inflates
 * the layout and binds every view, and callers then configure the dialog through the setters. Each
 * setter writes straight to its own view, so their order does not matter. Back presses are
 * ignored, and outside touches stop cancelling once show runs. That leaves the close button and
 * the caller's own code as the ways to close it.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.ext.singleClick
import com.blankj.utilcode.util.ScreenUtils

class ChildUpdateStateDialog : Dialog {

    /**
     * Kept for loading the rotation animation in dialogState.
     */
    private var mContext: Context
    private var fl_child_update_state: FrameLayout? = null
    private var tv_child_update: TextView? = null
    private var ll_close: LinearLayout? = null
    private var tv_content: TextView? = null
    private var tv_sure: TextView? = null
    private var iv_update_state: ImageView? = null
    private var onConfirmClickListener: View.OnClickListener? = null

    constructor(
        context: Context
    ) : this(context, 0)

    constructor(
        context: Context,
        themeResId: Int
    ) : super(context, R.style.FullScreenDialog) {
        mContext = context
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_state_dialog, null, false)
        setContentView(view)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Binds the views while still inside the constructor, so the nullable fields are already
        // set before any setter can run.
        initView(view, context)
    }

    private fun initView(view: View, context: Context) {
        fl_child_update_state = view.findViewById<FrameLayout>(R.id.fl_child_update_state)
        tv_child_update = view.findViewById<TextView>(R.id.tv_child_update)
        ll_close = view.findViewById<LinearLayout>(R.id.ll_close)
        tv_content = view.findViewById<TextView>(R.id.tv_content)
        tv_sure = view.findViewById<TextView>(R.id.tv_sure)
        iv_update_state = view.findViewById<ImageView>(R.id.iv_update_state)
        ll_close!!.setOnClickListener { dismiss() }
    }

    /**
     * 添加完成按钮事件
     */
    fun setConfirm(
        confirmText: String,
        onClickListener: View.OnClickListener
    ): ChildUpdateStateDialog? {
        tv_sure?.text = confirmText
        tv_sure?.singleClick {
            onClickListener.onClick(tv_sure)
        }
        // Returns the dialog itself so further calls can be chained; the caller's listener
        // receives the confirm button as its view argument.
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(text: String) {
        tv_child_update?.text = text
    }

    /**
     * 设置是否展示关闭按钮
     */
    fun setCloseBtnGone(flag: Boolean) {
        if (flag) {
            ll_close?.visibility = View.GONE
        } else {
            ll_close?.visibility = View.VISIBLE
        }
    }


    /**
     * 设置完成按钮文案
     */
    fun setConfirmText(confirmText: String) {
        tv_sure?.text = confirmText
    }

    /**
     * 设置弹窗的高度
     */
    fun setDialogHeight() {
        val layoutParams = fl_child_update_state?.layoutParams
        // Sets half the app screen height, e.g. 1000 for a 2000-pixel screen; resetDialogHeight
        // uses a third instead, giving 666 by integer division.
        layoutParams?.height = ScreenUtils.getAppScreenHeight() / 2
    }

    /**
     * 重置弹窗的高度
     */
    fun resetDialogHeight() {
        val layoutParams = fl_child_update_state?.layoutParams
        layoutParams?.height = ScreenUtils.getAppScreenHeight() / 3
    }

    override fun onBackPressed() {
        //禁用返回键
    }

    override fun show() {
        super.show()
        // Called after super.show(), so taps outside the dialog cannot dismiss it while it is
        // displayed.
        setCanceledOnTouchOutside(false)
    }

    /**
     * 设置对话框的内容
     */
    fun setContent(text: String, gravity: Int) {
        // A value of 0 centres the text and every other value left-aligns it, so Gravity constants
        // passed in are not applied directly.
        if (gravity == 0) {
            tv_content?.gravity = Gravity.CENTER
        } else {
            tv_content?.gravity = Gravity.LEFT
        }
        tv_content?.text = text
    }

    /**
     *  设置当前对话框的状态
     *  state 当前对话框的状态
     * 0  不展示图标
     * 1  加载状态
     * 2  成功状态
     * 3  失败状态
     *
     * */
    fun dialogState(state: Int) {
        // Values other than 0 to 3 leave the icon unchanged.
        if (state == 0) {
            // 默认状态,不展示加载图标
            iv_update_state?.visibility = View.GONE
            iv_update_state?.clearAnimation()
        } else if (state == 1) {
            // 加载状态
            iv_update_state?.visibility = View.VISIBLE
            iv_update_state?.setImageResource(R.mipmap.loading)
            // 1.设置动画
            val rotateAnim: Animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim)
            iv_update_state?.startAnimation(rotateAnim)
        } else if (state == 2) {
            // 成功状态
            iv_update_state?.visibility = View.VISIBLE
            iv_update_state?.clearAnimation()
            iv_update_state?.setImageResource(R.mipmap.succeed_1)

        } else if (state == 3) {
            // 失败状态
            iv_update_state?.visibility = View.VISIBLE
            iv_update_state?.clearAnimation()
            iv_update_state?.setImageResource(R.mipmap.fail_1)
        }
    }
}
