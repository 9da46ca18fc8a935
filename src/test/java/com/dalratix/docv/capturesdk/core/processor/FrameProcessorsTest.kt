/*
 * Tests the document, blur, glare and brightness processors on synthetic bitmaps, using
 * Robolectric's native graphics so real pixel work runs. frame() draws a 640x480 image with a
 * striped card at given fractions, and the card's edges give the processors something to detect.
 * plain() draws a uniform 320x240 image with no features, and metric() casts a processor result to
 * ProcessOutput to read its metric. Each test checks the detection type, the detected flag and,
 * where relevant, the output size or value.
 */
package com.dalratix.docv.capturesdk.core.processor

import android.graphics.Bitmap
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.frame.DocumentFrameProcessor
import com.dalratix.docv.capturesdk.core.processor.image.BlurProcessor
import com.dalratix.docv.capturesdk.core.processor.image.BrightnessProcessor
import com.dalratix.docv.capturesdk.core.processor.image.GlareProcessor
import com.dalratix.docv.capturesdk.core.processor.model.DetectionType
import com.dalratix.docv.capturesdk.core.processor.model.ProcessOutput
import com.dalratix.docv.capturesdk.feature.scanner.data.GuidingBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Opaque ARGB colours: BACKGROUND fills the area around the card and the card's stripes, and CARD
 * fills the card body.
 */
private const val BACKGROUND = 0xFF303030.toInt()
private const val CARD = 0xFFC8C8C8.toInt()

/** A 640x480 frame of [background] with a striped card filling the fractions [left]..[right], [top]..[bottom]. */
internal fun frame(left: Float = 0.1f, top: Float = 0.2f, right: Float = 0.9f, bottom: Float = 0.8f, background: Int = BACKGROUND): Bitmap {
    val width = 640
    val height = 480
    // Pixels are row-major: i = y * width + x, so i = 1285 gives x = 5, y = 2.
    val pixels = IntArray(width * height) { i ->
        val x = i % width
        val y = i / width
        // With the defaults the card covers x 64..575 and y 96..383, matching the guiding box used
        // below.
        val onCard = x >= left * width && x < right * width && y >= top * height && y < bottom * height
        // Two rows of every 24 are dark, so the card has inner edges as well as its outline.
        if (onCard) (if (y % 24 < 2) BACKGROUND else CARD) else background
    }
    // copy with isMutable true returns a mutable bitmap with the same pixels.
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
}

/**
 * One colour everywhere, so there are no edges or detail.
 */
private fun plain(color: Int) = Bitmap.createBitmap(IntArray(320 * 240) { color }, 320, 240, Bitmap.Config.ARGB_8888)

/**
 * Throws ClassCastException if a processor returns anything but a ProcessOutput.
 */
private fun Any.metric() = (this as ProcessOutput).metric

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameProcessorsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Same fractions as frame()'s default card, so that card sits exactly in the box.
     */
    private val guidingBox = GuidingBox(0.1f, 0.2f, 0.9f, 0.8f)

    @Test
    fun documentFrameProcessorCropsACardInTheGuidingBoxToTheCardRatio() {
        val processor = DocumentFrameProcessor(context, guidingBox, ScanType.LICENSE_FRONT)
        val result = processor.process(frame(), CaptureType.AUTO)
        processor.release()

        assertEquals(DetectionType.CORNER, result.metric.detectionType)
        assertTrue(result.metric.isDetected)
        assertEquals(8, result.metric.cornerList.size)
        val crop = result.outputBitmap!!
        // The straightened crop must have this width-to-height ratio within 0.01; for example
        // 634x400 gives 1.585 and passes.
        assertEquals(1.5857, crop.width.toDouble() / crop.height, 0.01)
        // the straightened crop is the card: its centre row is card grey
        assertEquals(CARD, crop.getPixel(crop.width / 2, crop.height / 2 + 5))
        // The metric also carries a copy of the frame scaled down to 256 pixels wide.
        assertEquals(256, result.metric.originalScaledDownBitmap!!.width)
    }

    @Test
    fun documentFrameProcessorRejectsACardAwayFromTheGuidingBox() {
        val processor = DocumentFrameProcessor(context, guidingBox, ScanType.PASSPORT)
        // This card spans x 32..287 and y 24..191, in the top-left corner and mostly outside the
        // guiding box.
        val result = processor.process(frame(0.05f, 0.05f, 0.45f, 0.4f), CaptureType.AUTO_ANALYSIS)

        assertFalse(result.metric.isDetected)
        assertNull(result.outputBitmap)
        // Eight corner values are reported even when the card is rejected.
        assertEquals(8, result.metric.cornerList.size)
    }

    @Test
    fun blurProcessorPassesASharpCardAndFailsAFeaturelessFrame() {
        val processor = BlurProcessor(context)
        val sharp = processor.process(frame(), CaptureType.AUTO).metric()
        // A uniform image has no detail, so its blur value must come out lower than the card's.
        val flat = processor.process(plain(CARD), CaptureType.AUTO_ANALYSIS).metric()

        assertEquals(DetectionType.BLUR, sharp.detectionType)
        assertTrue(sharp.isDetected)
        // The blur processor works on a copy scaled down to 300 pixels wide.
        assertEquals(300, sharp.originalScaledDownBitmap!!.width)
        assertFalse(flat.isDetected)
        assertTrue(flat.value < sharp.value)
    }

    @Test
    fun glareProcessorDetectsABlownOutPatch() {
        val processor = GlareProcessor(context)
        // A white background around a grey card in the middle: the bright area must be detected as
        // glare.
        val glare = processor.process(frame(0.3f, 0.3f, 0.7f, 0.7f, background = 0xFFFFFFFF.toInt()), CaptureType.AUTO).metric()
        val clean = processor.process(frame(), CaptureType.AUTO).metric()

        assertEquals(DetectionType.GLARE, glare.detectionType)
        assertTrue(glare.isDetected)
        assertFalse(clean.isDetected)
    }

    @Test
    fun brightnessProcessorTellsADarkFrameFromABrightOne() {
        val dark = BrightnessProcessor().process(plain(0xFF202020.toInt()), CaptureType.AUTO).metric()
        val bright = BrightnessProcessor().process(plain(0xFFE0E0E0.toInt()), CaptureType.AUTO).metric()

        assertEquals(DetectionType.BRIGHTNESS, dark.detectionType)
        assertFalse(dark.isDetected)
        assertTrue(bright.isDetected)
        // A uniform grey with channel value 224 gives 224 / 255 ≈ 0.878 as the brightness value.
        assertEquals(0xE0 / 255.0, bright.value, 0.01)
    }
}
