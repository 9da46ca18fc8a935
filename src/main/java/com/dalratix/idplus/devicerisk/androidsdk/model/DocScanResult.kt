/*
 * Groups four optional image byte arrays and a String-to-Boolean metadata table from a document
 * scan, all null by default.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable
import java.util.Dictionary

class DocScanResult(
    var imageData: ByteArray? = null,
    var imageDataFlash: ByteArray? = null,
    var imageDataOriginal: ByteArray? = null,
    var imageDataFlashOriginal: ByteArray? = null,
    var metaData: Dictionary<String, Boolean>? = null
) : Serializable
