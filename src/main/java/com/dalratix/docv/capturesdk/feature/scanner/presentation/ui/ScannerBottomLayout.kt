package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible

/**
 * The scanner's buttons: Help, a manual Capture when automatic capture is off, and Retry after an error.
 */
internal class ScannerBottomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val btnHelp = button("Help")
    val btnCapture = button("Capture").apply { isVisible = false }
    val btnRetry = button("Retry").apply { isVisible = false }

    private fun button(text: String) = AppCompatButton(context).also {
        it.text = text
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
