package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Look of the screens.
 */
data class Theme(
    val primary: Primary
)
