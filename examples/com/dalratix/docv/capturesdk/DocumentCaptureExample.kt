package com.dalratix.docv.capturesdk

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalratix.docv.capturesdk.common.network.transport.NetworkClient
import com.dalratix.docv.capturesdk.common.session.PrimaryHeaderData
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.common.session.StepHeaderData
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.preview.presentation.ui.PreviewBottomLayout
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.docv.CaptureApiServer
import standin.docv.StandInCamera

/**
 * The host's part for the document capture: opens the capture for the front of a license, lets the
 * scanner check and capture a card the stand-in camera shows, confirms the preview (which uploads it
 * to the stand-in capture API), and opens the help sheet; each screen is saved under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class DocumentCaptureExample {

    /** A 640x480 camera frame: a light card with lines of "text" on a grey table, inside the guiding box. */
    private fun card() = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.rgb(112, 112, 112))
        val canvas = Canvas(this)
        canvas.drawRect(64f, 96f, 576f, 384f, android.graphics.Paint().apply { color = Color.rgb(200, 200, 200) })
        val ink = android.graphics.Paint().apply { color = Color.rgb(48, 48, 48) }
        for (y in 120 until 384 step 24) canvas.drawRect(64f, y.toFloat(), 576f, y + 2f, ink)
    }

    private fun save(view: View, name: String) {
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        File("target/$name.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/$name.png")
    }

    @Test
    fun captureTheFrontOfALicense() {
        val server = CaptureApiServer()
        System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl)
        SessionManager.start(PrimaryHeaderData("host-token"), StepHeaderData("event-1"))
        val card = card()
        StandInCamera.install { card }
        val intent = Intent(RuntimeEnvironment.getApplication(), OrchestratorActivity::class.java)
            .putExtra(OrchestratorActivity.EXTRA_SCAN_TYPES, arrayOf(ScanType.LICENSE_FRONT.name))
        val activity = Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment).navController
        val root = activity.window.decorView
        fun runUntil(done: () -> Boolean) = repeat(200) { if (!done()) { looper.idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }

        // the scanner starts checking frames 2 s after the camera is bound, and shows the frame it checks
        looper.idleFor(Duration.ofMillis(2000))
        runUntil { root.findViewById<android.widget.ImageView>(R.id.imageView).drawable != null }
        save(root, "docv-scanner")
        runUntil { nav.currentDestination?.id == R.id.dalratix_preview_fragment }
        looper.idle()
        save(root, "docv-preview")

        nav.navigate(R.id.dalratix_action_camera_help_dialog, Bundle().apply { putSerializable("scanType", ScanType.LICENSE_FRONT) })
        looper.idleFor(Duration.ofMillis(500))
        val sheet = (nav.currentDestination?.id == R.id.dalratix_help_dialog).let {
            activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        }
        save(sheet.dialog!!.window!!.decorView, "docv-help")
        sheet.requireView().findViewById<View>(R.id.btn_bottom_close).performClick()
        looper.idle()

        root.findViewById<PreviewBottomLayout>(R.id.clPreviewBottom).btnDocContinue.performClick()
        runUntil { server.documents.isNotEmpty() }
        looper.idle()
        save(root, "docv-uploading")
        val events = ViewModelProvider(activity).get(OrchestratorViewModel::class.java).events
        println("events: ${events.joinToString { it.first }}")
        server.documents.forEach { (id, images) ->
            println("capture API stand-in: document $id holds ${images.joinToString { "${it.docType}/${it.fileName} (${it.bytes.size} bytes, ref ${it.referenceId})" }}")
        }
        // the flow ends once the status update of the upload is answered: the host gets the document id
        runUntil { activity.isFinishing }
        println("activity result ${shadowOf(activity).resultCode}: document ${shadowOf(activity).resultIntent?.getStringExtra(OrchestratorActivity.EXTRA_DOCUMENT_ID)}")
        StandInCamera.uninstall()
        server.close()
    }
}
