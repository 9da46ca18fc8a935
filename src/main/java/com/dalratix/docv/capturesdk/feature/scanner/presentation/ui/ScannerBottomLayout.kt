package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import com.dalratix.docv.capturesdk.R

/**
 * The scanner's buttons: Help, a manual Capture when automatic capture is off, and Retry after an error.
 */
internal class ScannerBottomLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val btnHelp = button(R.string.dalratix_help)
    val btnCapture = button(R.string.dalratix_capture).apply { isVisible = false }
    val btnRetry = button(R.string.dalratix_retry).apply { isVisible = false }

    private fun button(text: Int) = AppCompatButton(context).also {
        it.setText(text)
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
