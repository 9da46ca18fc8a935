package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Texts of each screen of the config: the help sheets (frontId, backId, selfie, passport), the scan
 * screens (…Capture) and the confirmations.
 */
data class Screens(
    val frontId: FrontId,
    val backId: FrontId,
    val selfie: Selfie,
    val passport: Passport,
    val frontCapture: Capture,
    val backCapture: Capture,
    val passportCapture: Capture,
    val selfieCapture: Capture,
    val IDConfirmation: IDConfirmation,
    val backConfirm: BackConfirm,
    val selfieConfirmation: SelfieConfirmation
)
