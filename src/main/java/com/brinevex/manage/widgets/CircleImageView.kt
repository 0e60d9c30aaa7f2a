/*
 * Clips the image to a circle; the path is rebuilt whenever the view's size changes and applied
 * around each draw.
 */
package com.brinevex.manage.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆形头像：按控件短边裁成圆形后再绘制图片
 * 布局未指定 scaleType 时默认 centerCrop。
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()

    init {
        // Checks the raw android:scaleType attribute, so a value set explicitly in XML is kept.
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            scaleType = ScaleType.CENTER_CROP
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        // Example: a 200 x 120 view gives a centre of (100, 60) and a radius of 60.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // save and restore keep the clip from reaching anything drawn after the image.
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
