/*
 * Holds two String and two Boolean settings as one immutable value.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Config(
    val captureAppHost: String,
    val progressBar: Boolean,
    val imageThemeColor: String,
    val removeIdCheckLogo: Boolean
)
