package com.dalratix.docv.capturesdk.common.session

import com.dalratix.docv.capturesdk.common.network.model.stepup.App
import com.dalratix.docv.capturesdk.common.utils.MRZ_BYPASS_AFTER_FAILURES
import com.dalratix.docv.capturesdk.feature.preview.data.CountRecord

/**
 * The capture session: the header data sent with every capture-API call, and the document its
 * uploads go to; the screens' config and language; the passport MRZ failures of the capture.
 */
internal object SessionManager {
    private var primaryHeaderData: PrimaryHeaderData? = null
    private var stepHeaderData: StepHeaderData? = null

    /** Set from the first upload's result; later uploads add to that document. */
    var documentId: String? = null

    /** Starts a session with the host's credentials, for the given step-up event. */
    fun start(primary: PrimaryHeaderData, step: StepHeaderData) {
        primaryHeaderData = primary
        stepHeaderData = step
        documentId = null
    }

    fun getPrimaryHeaderData() = primaryHeaderData

    fun getStepHeaderData() = stepHeaderData

    private var appConfig: App? = null

    /** Language of the config's texts. */
    var language: String = "en"
        private set

    private val mrzFailures = CountRecord(MRZ_BYPASS_AFTER_FAILURES)

    /** Sets the screens' texts and theme, in [language]. */
    fun setAppConfig(config: App, language: String = "en") {
        appConfig = config
        this.language = language
    }

    fun config(): App = checkNotNull(appConfig) { "no app config: the host sets it before a screen opens" }

    /** The passport MRZ failures, counted across the preview screens of this process. */
    fun countRecord() = mrzFailures
}
