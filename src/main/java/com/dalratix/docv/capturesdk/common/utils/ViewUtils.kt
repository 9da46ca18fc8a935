package com.dalratix.docv.capturesdk.common.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

private const val CORNER_RADIUS_DP = 8f
private const val STROKE_WIDTH_DP = 1.5f

/** Sets the text, its colour (a config colour such as "#1A1A1A") and the visibility. */
internal fun TextView.setupText(text: String, color: String, visibility: Int = this.visibility) {
    this.text = text
    setTextColor(Color.parseColor(color))
    this.visibility = visibility
}

/** A rounded background filled with [backgroundColor] and outlined in [borderColor]. */
internal fun View.setCorner(backgroundColor: String, borderColor: String) {
    background = rounded(Color.parseColor(backgroundColor), borderColor)
}

/** A rounded, unfilled background outlined in [borderColor]. */
internal fun View.setCornerStroke(borderColor: String) {
    background = rounded(Color.TRANSPARENT, borderColor)
}

private fun rounded(fill: Int, borderColor: String) = GradientDrawable().apply {
    cornerRadius = ImageUtils.pxFromDp(CORNER_RADIUS_DP)
    setColor(fill)
    setStroke(ImageUtils.pxFromDp(STROKE_WIDTH_DP).toInt(), Color.parseColor(borderColor))
}
