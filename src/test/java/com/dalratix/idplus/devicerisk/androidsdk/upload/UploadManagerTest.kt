package com.dalratix.idplus.devicerisk.androidsdk.upload

import android.os.Looper
import com.dalratix.idplus.devicerisk.androidsdk.Constants
import com.dalratix.idplus.devicerisk.androidsdk.model.UploadResult
import com.dalratix.idplus.devicerisk.server.UploadServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploadManagerTest {
    private val server = UploadServer("client-key").start()

    @After
    fun stopServer() = server.stop()

    // Uploads through initUploader and waits for the listener, running the main looper meanwhile.
    private fun upload(key: String?, model: UploadManager.UploadModel): Pair<UploadResult?, String?> {
        val done = CountDownLatch(1)
        var result: UploadResult? = null
        var message: String? = null
        UploadManager().initUploader(object : IUpload {
            override fun uploadFinished(uploadResult: UploadResult) { result = uploadResult; done.countDown() }
            override fun uploadError(error: String?) { message = error; done.countDown() }
        }, key, server.url, model)
        val deadline = System.currentTimeMillis() + 10_000
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result to message
    }

    @Test
    fun uploadGetsTheReferenceTheServerMadeForIt() {
        val (result, error) = upload("client-key", UploadManager.UploadModel(sdkVersion = "4.0.1", attributes = mapOf("language" to "de-de")))

        assertEquals(null, error)
        val kept = server.uploads.single()
        assertEquals(kept.referenceId, result?.referenceId)
        assertEquals(kept.uuid, result?.uuid)
        assertEquals(mapOf("language" to "de-de"), kept.attributes)
    }

    @Test
    fun uploadWithEmptyKeyReportsTheServersMessage() {
        val (result, error) = upload("", UploadManager.UploadModel(attributes = mapOf("language" to "de-de")))

        assertEquals(null, result)
        assertEquals(Constants.DOCUMENT_UPLOAD_FAILED_BY_ID_PLUS_KEY, error)
        assertTrue(server.uploads.isEmpty())
    }
}
