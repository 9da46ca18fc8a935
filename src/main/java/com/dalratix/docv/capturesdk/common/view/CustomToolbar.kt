/*
 * The title bar is built in code as a horizontal row of three TextViews: back, title and close.
 * The title takes the width left over between the two buttons. setTitle colours all three views at
 * once. The owner supplies the click handlers through the two listener setters.
 */
package com.dalratix.docv.capturesdk.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dalratix.docv.capturesdk.R

/**
 * The screens' title bar: a back button, the title and a close button.
 */
internal class CustomToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val backButton = button(R.string.dalratix_back)
    private val titleText = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }
    private val closeButton = button(R.string.dalratix_close)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        // A width of 0 with weight 1 makes the title fill the space between the buttons, so it
        // stays centred between them.
        addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeButton)
    }

    /**
     * The padding and the title's text size are plain numbers; the padding is in pixels, not dp.
     */
    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        setPadding(32, 32, 32, 32)
    }

    fun setToolbarBg(color: Int) = setBackgroundColor(color)

    /** [color] is a config colour such as "#1A1A1A"; the buttons take it too. */
    fun setTitle(title: String, color: String) {
        titleText.text = title
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
        // happens after the title text has already been set.
        listOf(titleText, backButton, closeButton).forEach { it.setTextColor(Color.parseColor(color)) }
    }

    /**
     * Each call replaces the previous listener.
     */
    fun setBackListener(listener: () -> Unit) = backButton.setOnClickListener { listener() }

    fun setCloseListener(listener: () -> Unit) = closeButton.setOnClickListener { listener() }
}
