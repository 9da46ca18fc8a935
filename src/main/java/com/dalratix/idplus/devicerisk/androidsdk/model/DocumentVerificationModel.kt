/*
 * Holds EXIF data as an ordered, initially empty list of string pairs.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class DocumentVerificationModel(
    var exifData: MutableList<Pair<String, String>> = ArrayList()
) : Serializable
