/*
 * Tests UploadProcessor against a CaptureApiServer under Robolectric, checking both what the
 * processor reports and what the server stored. Before each test, NetworkClient is pointed at the
 * server through a system property and a SessionManager session is started. The upload helper then
 * runs the processor inside the runBlocking scope. It collects successful results and failures
 * into lists, and it writes each returned document id back into SessionManager. After each upload
 * the tests check the image's upload status, the files the server stored per document, and the
 * failures reported for refused or unreachable calls.
 */
package com.dalratix.docv.capturesdk.common

import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.ApiType
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadImage
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadResult
import com.dalratix.docv.capturesdk.common.network.model.stepup.UploadStatus
import com.dalratix.docv.capturesdk.common.network.transport.NetworkClient
import com.dalratix.docv.capturesdk.common.session.PrimaryHeaderData
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.session.StepHeaderData
import com.dalratix.docv.capturesdk.common.upload.UploadProcessor
import com.dalratix.docv.capturesdk.core.pipeline.model.ApiResponse
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.docv.CaptureApiServer

@RunWith(RobolectricTestRunner::class)
class CaptureApiCallsTest {
    /**
     * A fresh server for each test instance; it is closed after every test, and one test closes it
     * early on purpose.
     */
    private val server = CaptureApiServer()
    private val uploaded = mutableListOf<UploadResult?>()
    /**
     * CopyOnWriteArrayList takes appends from any thread without extra locking.
     */
    private val failures = CopyOnWriteArrayList<ApiResponse>()

    @Before
    fun startSession() {
        // Set before any test calls NetworkClient.uploadRepository(), so the calls go to this
        // server's base URL.
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        SessionManager.start(PrimaryHeaderData("host-token"), StepHeaderData("event-1"))
    }

    @After
    fun stopServer() = server.close()

    /**
     * The default body holds five bytes, including 0 and -1, to check that bytes arrive unchanged.
     * Passing null bytes gives a null document body, which the server refuses. The file name comes
     * from the scan type value, so LICENSE_FRONT gives "license_front.jpg".
     */
    private fun image(scanType: ScanType, bytes: ByteArray? = byteArrayOf(1, 2, 3, 0, -1)) = UploadImage(
        scanType,
        bytes?.let { MultipartBody.Part.createFormData("document", "${scanType.value}.jpg", it.toRequestBody("image/jpeg".toMediaType())) }
    )

    /**
     * The first callback is ignored. The returned value is nullable, so the tests use !! before
     * joining it.
     */
    private fun CoroutineScope.upload(processor: UploadProcessor, images: LinkedHashMap<ScanType, UploadImage>) =
        processor.uploadImage(this, images, {}, { _, result, _ ->
            // the caller keeps the document id, so that later images join the same document
            SessionManager.documentId = result?.documentId
            // Only successful uploads are added here. Failures go to the separate failures list.
            uploaded += result
        }, { _, error -> failures += error })

    @Test
    fun uploadProcessorUploadsQueuedImagesIntoOneDocument() = runBlocking {
        val front = image(ScanType.LICENSE_FRONT)
        val back = image(ScanType.LICENSE_BACK)
        val images = linkedMapOf(ScanType.LICENSE_FRONT to front, ScanType.LICENSE_BACK to back)
        val processor = UploadProcessor(NetworkClient.uploadRepository(), "license".toRequestBody())
        // Each call uploads one pending image from the same map. After two calls, uploaded holds
        // exactly two results, front then back.
        upload(processor, images)!!.join()
        upload(processor, images)!!.join()

        assertEquals(listOf(UploadStatus.SUCCESS, UploadStatus.SUCCESS), listOf(front.uploadStatus, back.uploadStatus))
        // The first result's id is the one stored in SessionManager, so the second upload must
        // land in the same document.
        val documentId = uploaded[0]!!.documentId
        assertEquals(listOf(documentId, documentId), uploaded.map { it!!.documentId })
        assertEquals(ScanType.LICENSE_BACK, uploaded[1]!!.scanType)
        val stored = server.documents.getValue(documentId)
        // The server keeps the images in upload order under that document.
        assertEquals(listOf("license_front.jpg", "license_back.jpg"), stored.map { it.fileName })
        assertArrayEquals(byteArrayOf(1, 2, 3, 0, -1), stored[0].bytes)
        // docType is the RequestBody given to the processor, and it is sent with every image.
        assertEquals("license", stored[1].docType)
        // lastHeaders holds the most recent request, here the back image's upload.
        assertEquals("DocCaptureSdk Android 3.2.0", server.lastHeaders["user-agent"])
        assertTrue(failures.isEmpty())
    }

    @Test
    fun uploadProcessorMarksARefusedImageErrorAndRetriesIt() = runBlocking {
        // With no bytes the upload has no file part. The server answers 4001 / HTTP 400.
        val selfie = image(ScanType.SELFIE, bytes = null)
        val images = linkedMapOf(ScanType.SELFIE to selfie)
        val processor = UploadProcessor(NetworkClient.uploadRepository(), "selfie".toRequestBody())
        upload(processor, images)!!.join()

        assertEquals(UploadStatus.ERROR, selfie.uploadStatus)
        // The whole ApiResponse is compared: the API type, the server's code and message, and the
        // HTTP status and reason.
        assertEquals(ApiResponse(ApiType.IMAGE_UPLOAD, 4001, "an upload needs a docType and an image file", 400, "Bad Request"), failures.single())

        // Giving the same UploadImage a valid body lets the second call retry the image that
        // failed.
        selfie.documentBody = image(ScanType.SELFIE).documentBody
        upload(processor, images)!!.join()
        assertEquals(UploadStatus.SUCCESS, selfie.uploadStatus)
        // One retry is counted for the one failed attempt.
        assertEquals(1, selfie.retryCount)
        // The refused attempt stored nothing: only the retry produced a result, and its document
        // holds one image.
        assertEquals(1, server.documents.getValue(uploaded.single()!!.documentId).size)
    }

    @Test
    fun uploadProcessorMarksAnUnreachableServerError() = runBlocking {
        // Closed before the call, so the request cannot connect.
        server.close()
        val passport = image(ScanType.PASSPORT)
        upload(UploadProcessor(NetworkClient.uploadRepository(), "passport".toRequestBody()), linkedMapOf(ScanType.PASSPORT to passport))!!.join()

        assertEquals(UploadStatus.ERROR, passport.uploadStatus)
        assertEquals(ResponseCode.NETWORK_ERROR.code, failures.single().responseCode)
        // With no HTTP response the status is -1, and the code is the SDK's own network-error
        // code.
        assertEquals(-1, failures.single().httpCode)
    }
}
