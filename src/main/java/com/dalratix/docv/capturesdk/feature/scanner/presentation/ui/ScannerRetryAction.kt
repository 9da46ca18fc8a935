/*
 * Retry callback that also restarts the scanner fragment when invoked.
 */
package com.dalratix.docv.capturesdk.feature.scanner.presentation.ui

internal class ScannerRetryAction(private val fragment: ScannerFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.restart()
    }
}
