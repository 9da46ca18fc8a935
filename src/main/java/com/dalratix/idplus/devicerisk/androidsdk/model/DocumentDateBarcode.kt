/*
 * Holds a date as three strings.
 */
package com.dalratix.idplus.devicerisk.androidsdk.model

import java.io.Serializable

class DocumentDateBarcode(
    val year: String,
    val month: String,
    val day: String
) : Serializable {
    /**
     * No padding or checks, so year 1990, month 3, day 7 gives 1990-3-7.
     */
    override fun toString(): String {
        return "$year-$month-$day"
    }
}
