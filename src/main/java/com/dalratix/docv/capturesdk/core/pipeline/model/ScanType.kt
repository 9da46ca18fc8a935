package com.dalratix.docv.capturesdk.core.pipeline.model

/**
 * What is being captured; value is the name sent with the upload and written to the logs.
 */
enum class ScanType(val value: String) {
    LICENSE_FRONT("license_front"), LICENSE_BACK("license_back"), PASSPORT("passport"), SELFIE("selfie")
}
