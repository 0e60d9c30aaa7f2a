package com.brinevex.manage.widgets

import android.content.Context
import android.view.View
import android.view.animation.ScaleAnimation
import com.brinevex.manage.R

/**
 * VIP 体验卡到账弹窗（如"您的3天VIP已到账"），弹出时内容区带缩放动画
 * setContent / setConfirm 沿用 CommonDialog，确定按钮同样不自动关闭。
 */
class GifDialog(context: Context) : CommonDialog(context) {

    init {
        setTitleRes(R.string.widget_gif_title)
        hideCancelButton()
    }

    override fun show() {
        super.show()
        // The content, not the decor view: a decor view has no parent view to draw its animation.
        findViewById<View>(android.R.id.content)?.startAnimation(
            ScaleAnimation(0.6f, 1f, 0.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                .apply { duration = 300 }
        )
    }
}
