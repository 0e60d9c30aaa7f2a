/*
 * Draws one filled shape in a single colour: a rectangle over the upper part of the view and a
 * downward-bulging arc below it. The depth of the arc comes from the arcHeight attribute. Colour
 * and height are read once from XML, while the single-argument constructor keeps white and a zero
 * arc, so the rectangle then covers the whole view.
 */
package com.brinevex.manage.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.brinevex.manage.R

/**
 *@Description 自定义弧形视图
 */
class ArcView : View {

    /**
     * 背景颜色
     */
    private var mBgColor = Color.WHITE

    /**
     * 弧形高度
     */
    private var mArcHeight = 0f

    /**
     * 绘制路径
     */
    private val mPath = Path()

    /**
     * 绘制画笔
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = mBgColor }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(attributeSet)
    }

    /**
     * 初始化属性
     */
    private fun init(attrs: AttributeSet) {
        // Runs after the field initialisers, so the paint already exists and only needs its colour
        // updated at the end.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView)
        mBgColor = typedArray.getColor(R.styleable.ArcView_arcBgColor, Color.WHITE)
        mArcHeight = typedArray.getDimension(R.styleable.ArcView_arcHeight, 0f)
        typedArray.recycle()
        mPaint.color = mBgColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        /** 底部矩形背景颜色*/
        val rect = Rect(
            0,
            0,
            width,
            (height - mArcHeight).toInt()
        )
        canvas?.drawRect(rect, mPaint)

        /** 底部弧形背景颜色*/
        mPath.reset()
        mPath.moveTo(0f, height - mArcHeight)
        // The control point sits at the bottom centre, so the curve's lowest point lies halfway
        // into the arc band. With height 200 and arcHeight 40, the rectangle ends at 160 and the
        // arc reaches 180.
        mPath.quadTo(
            width.toFloat() / 2,
            height.toFloat(),
            width.toFloat(),
            height - mArcHeight
        )

        canvas?.drawPath(mPath, mPaint)
    }

}
