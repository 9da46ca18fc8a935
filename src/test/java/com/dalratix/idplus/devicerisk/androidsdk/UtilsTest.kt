/*
 * Calls the package's top-level helpers directly: a connectivity flow run on coroutine virtual
 * time, expansion of requested data sources, parsing and formatting of document dates, EXIF
 * reading from a hand-built JPEG, and the key checks. Each assertion compares exact values, so any
 * change in wording, order or date format in these helpers makes a test fail.
 */
package com.dalratix.idplus.devicerisk.androidsdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dalratix.idplus.devicerisk.androidsdk.model.DocumentDateBarcode
import com.dalratix.idplus.devicerisk.androidsdk.model.ResultWrapper
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DeviceRiskManager.DeviceRiskDataSourcesEnum
import java.io.ByteArrayOutputStream
import java.util.GregorianCalendar
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun connectionStatusIsSuccessOnWifiAndNetworkErrorAfterRetriesWithoutTransport() = runTest {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // With a Wi-Fi transport the flow emits a single Success(true) and then completes.
        assertEquals(listOf(ResultWrapper.Success(true)), fetchConnectionStatus(context).toList())

        // With no transport every attempt fails, and the flow ends with one NetworkError after 12
        // 000 ms of virtual time, written below as waits of 2, 4 and 6 seconds.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        assertEquals(listOf(ResultWrapper.NetworkError("Retries Expired!", null)), fetchConnectionStatus(context).toList())
        assertEquals(2000L + 4000L + 6000L, testScheduler.currentTime)
    }

    @Test
    fun sensorSourcesDefaultOrExpandMotion() {
        // An empty request falls back to Device, Locale, Network and Accessibility, in that order.
        assertEquals(
            listOf(DeviceRiskDataSourcesEnum.Device, DeviceRiskDataSourcesEnum.Locale, DeviceRiskDataSourcesEnum.Network, DeviceRiskDataSourcesEnum.Accessibility),
            checkForSensors(mutableListOf())
        )
        // Motion itself is dropped: Network stays first and the six motion sources are appended
        // after it.
        assertEquals(
            listOf(
                DeviceRiskDataSourcesEnum.Network, DeviceRiskDataSourcesEnum.Accelerometer, DeviceRiskDataSourcesEnum.Magnetometer,
                DeviceRiskDataSourcesEnum.Gravity, DeviceRiskDataSourcesEnum.Gyroscope, DeviceRiskDataSourcesEnum.Rotation,
                DeviceRiskDataSourcesEnum.MotionProximity
            ),
            checkForSensors(mutableListOf(DeviceRiskDataSourcesEnum.Motion, DeviceRiskDataSourcesEnum.Network))
        )
    }

    @Test
    fun documentDatesParseAndFormat() {
        // The eight-digit year-first and month-first forms both parse to the same date.
        assertEquals("2024-01-15", "20240115".parseDateBarcode().toString())
        assertEquals("2024-01-15", "01152024".parseDateBarcode().toString())
        // The six-digit expiry form puts 30 in 2030, while the birth-date form puts 85 in 1985.
        assertEquals("2030-01-15", "300115".yymmddToDocumentDateBarcode().toString())
        assertEquals("1985-01-15", "850115".DOByymmddToDocumentDateBarcode().toString())
        assertEquals("2024-01-15", GregorianCalendar(2024, 0, 15).time.toDocumentDateBarcode().toString())
        val date = "2024-01-15".getDocumentDateBarcode()
        assertEquals("2024-01-15", date.documentDateBarcodeToAPIString())
        assertEquals("2024-01-15", date.documentDateToString())
        assertEquals(1985, DocumentDateBarcode("85", "01", "15").getYearFromDocumentDate())
    }

    @Test
    fun twoDigitBarcodeYearIsReadAgainstThisYear() {
        // The two-digit year 10, read against the current year, is expected as 2010.
        assertEquals("2010-05-20", DocumentDateBarcode("10", "05", "20").documentDateBarcodeToAPIString())
    }

    @Test
    fun fourDigitYearAfterThisYearIsKept() {
        // A four-digit year later than the current one is kept as given in every output.
        val expiry = DocumentDateBarcode("2031", "06", "30")
        assertEquals("2031-06-30", expiry.documentDateBarcodeToAPIString())
        assertEquals("2031-06-30", expiry.documentDateToString())
        assertEquals(2031, expiry.getYearFromDocumentDate())
    }

    @Test
    fun exifDataIsReadFromJpeg() {
        // A JPEG holding only an EXIF segment whose IFD0 has Make = "Acme".
        val tiff = byteArrayOf(
            0x4D, 0x4D, 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08, // big-endian header, IFD0 at 8
            0x00, 0x01, // one entry
            0x01, 0x0F, 0x00, 0x02, 0x00, 0x00, 0x00, 0x05, 0x00, 0x00, 0x00, 0x1A, // Make, ASCII, 5 bytes at 26
            0x00, 0x00, 0x00, 0x00 // no next IFD
        ) + "Acme\u0000".toByteArray()
        // The EXIF identifier and its two zero bytes go before the TIFF data, as the EXIF APP1
        // layout requires.
        val app1 = "Exif\u0000\u0000".toByteArray() + tiff
        val jpeg = ByteArrayOutputStream().apply {
            write(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE1.toByte()))
            // The segment length counts its own two bytes, so app1.size + 2 is written high byte
            // first, then low byte.
            write((app1.size + 2) shr 8)
            write((app1.size + 2) and 0xFF)
            write(app1)
            write(byteArrayOf(0xFF.toByte(), 0xD9.toByte()))
        }.toByteArray()

        // The key joins the lower-cased side name to the tag name, so Front and Make give
        // front_make.
        assertTrue(extractExifData(jpeg, "Front").contains("front_make" to "Acme"))
    }

    @Test
    fun keyChecksReportOnlyMissingKeys() {
        // A null IdPlus key yields the upload-failed constant, and a non-null key yields null.
        assertEquals(Constants.DOCUMENT_UPLOAD_FAILED_BY_ID_PLUS_KEY, verifyIdPlusKey(null))
        assertNull(verifyIdPlusKey("key"))
        // Called with no argument, the public-key check returns this message, while a given key
        // returns null.
        assertEquals("LicenseValidationError: Missing dalratixPublicKey", verifyDalratixPublicKey())
        assertNull(verifyDalratixPublicKey("public-key"))
    }
}
