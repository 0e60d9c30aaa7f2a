// Stand-in for SuperTextView (com.allen.library), not served: a FrameLayout with one centred text (android:text, android:textColor, android:textSize).
package com.allen.library

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.allen.library.helper.ShapeBuilder

/**
 * Only a centred text is shown here, while the SuperTextView library also lays out left and right
 * texts.
 */
class SuperTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val centerTextView = TextView(context).apply { gravity = Gravity.CENTER }

    val shapeBuilder = ShapeBuilder()

    init {
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            centerTextView.text = getText(0)
            recycle()
        }
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor)).apply {
            getColorStateList(0)?.let { centerTextView.setTextColor(it) }
            recycle()
        }
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textSize)).apply {
            if (hasValue(0)) {
                centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(0, 0f))
            }
            recycle()
        }
        addView(
            centerTextView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }

    fun setCenterTextColor(color: Int): SuperTextView {
        centerTextView.setTextColor(color)
        return this
    }

    fun setCenterString(string: CharSequence?): SuperTextView {
        centerTextView.text = string
        return this
    }
}
