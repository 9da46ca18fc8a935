/*
 * Four buttons are built in code and share the row by weight. The fragment sets a single Continue
 * listener and a single Retake listener, and each one goes to both pairs, so its handlers act the
 * same whichever pair is showing.
 */
package com.dalratix.docv.capturesdk.feature.preview.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

/**
 * The preview's buttons: Continue and Retake for a document, and their selfie pair; one pair shows.
 */
internal class PreviewBottomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val btnDocContinue = AppCompatButton(context)
    val btnDocRetake = AppCompatButton(context)
    val btnSelfieContinue = AppCompatButton(context)
    val btnSelfieRetake = AppCompatButton(context)

    init {
        // Padding and margins are in pixels, not dp.
        setPadding(24, 8, 24, 8)
        // Width 0 with weight 1 splits the row evenly among the visible buttons, since hidden ones
        // are GONE. Retake comes before Continue in each pair.
        listOf(btnDocRetake, btnDocContinue, btnSelfieRetake, btnSelfieContinue).forEach {
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = 8; marginEnd = 8 })
        }
        // The document pair shows until showSelfieButtons is called.
        showDocumentButtons()
    }

    /**
     * A later call replaces the earlier listener on both buttons.
     */
    fun setContinueListener(listener: () -> Unit) =
        listOf(btnDocContinue, btnSelfieContinue).forEach { it.setOnClickListener { listener() } }

    fun setRetakeListener(listener: () -> Unit) =
        listOf(btnDocRetake, btnSelfieRetake).forEach { it.setOnClickListener { listener() } }

    fun showDocumentButtons() = show(document = true)

    fun showSelfieButtons() = show(document = false)

    /**
     * Exactly two of the four buttons are visible after each call.
     */
    private fun show(document: Boolean) {
        btnDocContinue.isVisible = document
        btnDocRetake.isVisible = document
        btnSelfieContinue.isVisible = !document
        btnSelfieRetake.isVisible = !document
    }
}
