package com.brinevex.manage.widgets.itemdecoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 竖向列表的间距，两种用法（数值单位均为 dp）：
 * 1. (space, color, padding)：相邻两项之间画一条 space 高、color 颜色的分割线，左侧缩进 padding；最后一项下方不画。
 * 2. (left, top, right, bottom, includeEdge)：只设置每一项四周的间距；includeEdge 为 false 时第一项上方不留间距。
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration {

    private val paint: Paint?
    private val space: Int
    private val padding: Int
    private val left: Int
    private val top: Int
    private val right: Int
    private val bottom: Int
    private val includeEdge: Boolean

    constructor(space: Int, color: Int, padding: Int = 0) {
        this.paint = Paint().apply { this.color = color }
        this.space = space
        this.padding = padding
        this.left = 0
        this.top = 0
        this.right = 0
        this.bottom = 0
        this.includeEdge = true
    }

    constructor(left: Int, top: Int, right: Int, bottom: Int, includeEdge: Boolean) {
        this.paint = null
        this.space = 0
        this.padding = 0
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        this.includeEdge = includeEdge
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = parent.resources.displayMetrics.density
        val position = parent.getChildAdapterPosition(view)
        if (paint != null) {
            if (position != state.itemCount - 1) {
                outRect.set(0, 0, 0, (space * density).toInt())
            }
        } else {
            outRect.set(
                (left * density).toInt(),
                if (!includeEdge && position == 0) 0 else (top * density).toInt(),
                (right * density).toInt(),
                (bottom * density).toInt()
            )
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val paint = paint ?: return
        val density = parent.resources.displayMetrics.density
        val lineLeft = parent.paddingLeft + padding * density
        val lineRight = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
            val lineTop = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin).toFloat()
            c.drawRect(lineLeft, lineTop, lineRight, lineTop + space * density, paint)
        }
    }
}
