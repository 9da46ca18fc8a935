/*
 * The box is kept as fractions and scaled to the view's current size on every draw, so it follows
 * resizes. A selfie instead gets an oval view inserted under the info layout, and no rectangle is
 * drawn. Until setup runs, only the guidance shows.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox

/**
 * The scanner's overlay: the guiding box the document is aligned with (the oval for a selfie) and
 * the guidance under it.
 */
internal class OverlayLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val infoLayout = InfoLayout(context)
    private var guidingBox: GuidingBox? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = Color.WHITE }

    init {
        // A FrameLayout skips onDraw unless this is cleared, and then the box would never appear.
        setWillNotDraw(false)
        infoLayout.setBackgroundColor(Color.WHITE)
        addView(infoLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setup(scanType: ScanType, box: GuidingBox) {
        // Index 0 puts the oval under the info layout.
        if (scanType == ScanType.SELFIE) addView(SelfieOvalOverlayView(context), 0)
        else guidingBox = box
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A left of 0.1 on a 1000 px wide view starts the rectangle at x 100. onDraw runs before
        // the children draw, so the guidance covers the box.
        guidingBox?.let { canvas.drawRect(it.left * width, it.top * height, it.right * width, it.bottom * height, boxPaint) }
    }
}
