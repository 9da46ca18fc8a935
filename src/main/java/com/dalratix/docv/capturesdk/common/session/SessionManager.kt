package com.dalratix.docv.capturesdk.common.session

/**
 * The capture session: the header data sent with every capture-API call, and the document its
 * uploads go to.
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
}
