package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dalratix.docv.capturesdk.api.ResponseCode
import com.dalratix.docv.capturesdk.common.network.model.stepup.App
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.databinding.FragmentHostBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.google.gson.Gson

/**
 * Hosts the capture screens (the nav graph of the scanner, preview and help) for the scan types
 * given in [EXTRA_SCAN_TYPES], with the config in assets/[CONFIG_ASSET]. When the flow ends it
 * finishes with RESULT_OK and the document's [EXTRA_DOCUMENT_ID], or with [RESULT_ERROR] and the
 * failed call's [EXTRA_ERROR_CODE] and [EXTRA_ERROR_MESSAGE].
 */
class OrchestratorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.setAppConfig(assets.open(CONFIG_ASSET).reader().use { Gson().fromJson(it, App::class.java) })
        val scanTypes = intent.getStringArrayExtra(EXTRA_SCAN_TYPES).orEmpty().map { ScanType.valueOf(it) }
        val viewModel = ViewModelProvider(this).get(OrchestratorViewModel::class.java)
        viewModel.start(scanTypes)
        viewModel.end.observe(this) { result ->
            if (result.responseCode == ResponseCode.SUCCESS.code) setResult(RESULT_OK, Intent().putExtra(EXTRA_DOCUMENT_ID, SessionManager.documentId))
            else setResult(RESULT_ERROR, Intent().putExtra(EXTRA_ERROR_CODE, result.responseCode).putExtra(EXTRA_ERROR_MESSAGE, result.message))
            finish()
        }
        setContentView(FragmentHostBinding.inflate(layoutInflater, null, false).root)
    }

    companion object {
        /** ScanType names, in the order they are scanned. */
        const val EXTRA_SCAN_TYPES = "com.dalratix.docv.capturesdk.SCAN_TYPES"
        const val CONFIG_ASSET = "dalratix_config.json"
        const val EXTRA_DOCUMENT_ID = "com.dalratix.docv.capturesdk.DOCUMENT_ID"
        const val EXTRA_ERROR_CODE = "com.dalratix.docv.capturesdk.ERROR_CODE"
        const val EXTRA_ERROR_MESSAGE = "com.dalratix.docv.capturesdk.ERROR_MESSAGE"
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER
    }
}
