/*
 * Zero-argument callback that restarts the scanner fragment when invoked.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

internal class ScannerRefreshAction(private val fragment: ScannerFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.restart()
    }
}
