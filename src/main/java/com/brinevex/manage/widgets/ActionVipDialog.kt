/*
 * Shows a full-screen promotional popup built from a QueryPopupResp. Its image is loaded into the
 * background view, and the close button is revealed once that image is ready. A tap on the image
 * opens an address built from the response's redirectUrl and then closes the dialog. All setup
 * happens inside the constructor, so the dialog is ready to show as soon as it is created.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.brinevex.manage.R
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.QueryPopupResp
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 自定义活动弹窗
 */
class ActionVipDialog : Dialog {

    constructor(
        context: Context, mQueryPopupResp: QueryPopupResp
    ) : this(context, 0, mQueryPopupResp)

    /**
     * Always uses the FullScreenDialog style and stretches the window to match the parent in both
     * directions, so the inflated layout decides where the popup content sits.
     */
    constructor(
        context: Context,
        themeResId: Int, mQueryPopupResp: QueryPopupResp
    ) : super(context, R.style.FullScreenDialog) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_action_layout, null, false)
        setContentView(view)
        window!!.setGravity(Gravity.CENTER)

        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        initView(mQueryPopupResp)
    }


    private fun initView(mQueryPopupResp: QueryPopupResp) {
        /** 关闭按钮*/
        val imgBack = findViewById<ImageView>(R.id.img_back)
        /** 背景图*/
        val imgActionBg = findViewById<ImageView>(R.id.img_action_bg)

        /** 关闭窗口*/
        imgBack.setOnClickListener {
            dismiss()
        }

        /** 加载背景图*/
        Glide.with(context)
            .load(mQueryPopupResp.img)
            .error(R.drawable.icon_action)
            .addListener(object : RequestListener<Drawable> {
                // Returning false lets Glide still place the drawable into imgActionBg; this
                // callback only reveals the close button and resizes the view around the image.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    /** 设置关闭按钮可见*/
                    imgBack.visible()

                    /** 设置图片高度*/
                    val windowManager: WindowManager = window!!.windowManager
                    val display: Display = windowManager.defaultDisplay
                    val layoutParams: ViewGroup.LayoutParams = imgActionBg.layoutParams
                    // Width is 80% of the display width and height is 1.3 times that width, so a
                    // 1080-pixel-wide display gives 864 by 1123 (1123.2 truncated).
                    layoutParams.width = (display.width * 0.8).toInt()
                    layoutParams.height = (display.width * 0.8 * 1.3).toInt()
                    imgActionBg.layoutParams = layoutParams
                    return false
                }

                // Returning false keeps Glide's default handling, so the error drawable is shown;
                // the close button is made visible only in onResourceReady.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(imgActionBg)


        /** 背景图点击事件*/
        imgActionBg.setOnClickListener {
            // redirectUrl is appended after a fixed base address ending in '#', so it becomes the
            // fragment part of the opened address.
            openUrl(
                "",
                "https://parents.example/parentsapp/#" + mQueryPopupResp.redirectUrl
            )
            dismiss()
        }
    }


}
