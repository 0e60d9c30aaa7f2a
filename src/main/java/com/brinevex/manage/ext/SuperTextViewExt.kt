/*
 * Gives a SuperTextView a rounded background whose colour changes when pressed. The colour
 * arguments are resource ids passed to getColour.
 */
package com.brinevex.manage.ext

import com.allen.library.SuperTextView

fun SuperTextView.setBg(radius: Float, normalColor: Int, pressedColor: Int) {
    shapeBuilder
        .setShapeCornersRadius(radius)
        .setShapeSelectorNormalColor(getColour(normalColor))
        .setShapeSelectorPressedColor(getColour(pressedColor))
        .into(this)
}
