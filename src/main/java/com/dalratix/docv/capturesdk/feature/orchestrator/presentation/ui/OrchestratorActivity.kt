package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.dalratix.docv.capturesdk.common.network.model.stepup.App
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.databinding.FragmentHostBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel
import com.google.gson.Gson

/**
 * Hosts the capture screens (the nav graph of the scanner, preview and help) for the scan types
 * given in [EXTRA_SCAN_TYPES], with the config in assets/[CONFIG_ASSET].
 */
class OrchestratorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.setAppConfig(assets.open(CONFIG_ASSET).reader().use { Gson().fromJson(it, App::class.java) })
        val scanTypes = intent.getStringArrayExtra(EXTRA_SCAN_TYPES).orEmpty().map { ScanType.valueOf(it) }
        ViewModelProvider(this).get(OrchestratorViewModel::class.java).start(scanTypes)
        setContentView(FragmentHostBinding.inflate(layoutInflater, null, false).root)
    }

    companion object {
        /** ScanType names, in the order they are scanned. */
        const val EXTRA_SCAN_TYPES = "com.dalratix.docv.capturesdk.SCAN_TYPES"
        const val CONFIG_ASSET = "dalratix_config.json"
    }
}
