/*
 * Tests the barcode, MRZ and face extraction callbacks by feeding them reads directly and
 * collecting what they pass to an ExtractionListener. All the tests share one ExtractionSource
 * built from a 64x48 bitmap and a GPS Location. A successful barcode or MRZ read passes its
 * ExtractedData through with found set, and that Location is attached to the data. A failed
 * barcode read is followed by a face lookup that answers later through the main looper.
 * FaceCallback adds one Face entry to an existing FinalOutputProcessData.
 */
package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import android.location.Location
import android.os.Looper
import com.dalratix.docv.capturesdk.common.analytics.model.Face
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedData
import com.dalratix.docv.capturesdk.core.extractor.model.ExtractedFace
import com.dalratix.docv.capturesdk.core.processor.model.FinalOutputProcessData
import com.dalratix.docv.capturesdk.core.processor.model.Output
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtractionCallbacksTest {
    private val results = mutableListOf<FinalOutputProcessData>()
    private val listener = object : ExtractionListener {
        override fun onResult(finalOutputProcessData: FinalOutputProcessData) {
            results += finalOutputProcessData
        }
    }
    private val location = Location("gps")
    /**
     * The same Location instance is expected on the data after a successful read, which the tests
     * check with assertSame.
     */
    private val source = ExtractionSource(Output(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)), location)

    @Test
    fun barcodeCallbackReportsARead() {
        val data = ExtractedData()
        BarcodeCallback(System.currentTimeMillis(), source, listener).onRead(data, true)

        val result = results.single()
        assertSame(data, result.data)
        assertTrue(result.found)
        assertSame(location, data.location)
    }

    @Test
    fun barcodeCallbackLooksForAFaceWhenTheReadFails() {
        BarcodeCallback(System.currentTimeMillis(), source, listener).onRead(null, false)

        // The face reader answers from its own thread through the main looper.
        val deadline = System.currentTimeMillis() + 10_000
        // The sleep gives the face reader's thread time to work, and idle() runs what it posted to
        // the main looper. The 10 s deadline lets results.single() fail instead of hanging
        // forever.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = results.single()
        assertNull(result.data)
        assertFalse(result.found)
        // No face is found in a blank 64x48 bitmap, and the result carries no data.
        assertFalse(result.faceFound)
    }

    @Test
    fun mrzCallbackReportsTheRead() {
        val data = ExtractedData()
        // The start time is set 250 ms in the past, so a pipelineTime measured from it must be at
        // least 250.
        MrzCallback(System.currentTimeMillis() - 250, source, listener).onRead(data, true)

        val result = results.single()
        assertSame(data, result.data)
        assertTrue(result.found)
        assertTrue(result.pipelineTime >= 250)
        assertSame(location, data.location)
    }

    @Test
    fun faceCallbackAddsTheFoundFace() {
        // Starts with faceFound false. The callback must produce a result that reports the face.
        val data = FinalOutputProcessData(null, null, false, false, false, 5)
        FaceCallback(data, listener).onRead(ExtractedFace(42.7f, 0f), true)

        val result = results.single()
        assertTrue(result.faceFound)
        // A width of 42.7f becomes 42, truncated rather than rounded, in a Face with confidence
        // 1.0.
        assertEquals(listOf(Face(null, true, 1.0, 42)), result.face)
    }
}
