/*
 * Holds three color values as plain, unchecked strings; equality compares all three.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Icon(
    val successColor: String,
    val errorColor: String,
    val infoColor: String
)
