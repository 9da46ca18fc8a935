package com.dalratix.docv.capturesdk.common.utils

internal object Utils {

    fun showDebugImage(): Boolean = PRINT_DETAILED_LOG
}
