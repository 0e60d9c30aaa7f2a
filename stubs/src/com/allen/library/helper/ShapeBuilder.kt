// Stand-in for SuperTextView's ShapeBuilder (com.allen.library.helper), not served: builds a rounded pressed/normal background.
package com.allen.library.helper

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View

class ShapeBuilder {

    private var cornersRadius = 0f
    private var normalColor = 0
    private var pressedColor = 0

    /** The radius in dp. */
    fun setShapeCornersRadius(radius: Float): ShapeBuilder {
        cornersRadius = radius
        return this
    }

    fun setShapeSelectorNormalColor(color: Int): ShapeBuilder {
        normalColor = color
        return this
    }

    fun setShapeSelectorPressedColor(color: Int): ShapeBuilder {
        pressedColor = color
        return this
    }

    /** Sets the view's background to a selector: pressedColor while pressed, normalColor otherwise. */
    fun into(view: View?) {
        view ?: return
        val radius = cornersRadius * view.resources.displayMetrics.density
        view.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shape(pressedColor, radius))
            addState(intArrayOf(), shape(normalColor, radius))
        }
    }

    private fun shape(color: Int, radius: Float) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius
        setColor(color)
    }
}
