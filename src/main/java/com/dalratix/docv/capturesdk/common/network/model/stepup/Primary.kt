/*
 * Groups primary styling values, each kept as a String, with a nested Button and Icon.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Every property is non-null with no default, so each must be supplied.
 */
data class Primary(
    val button: Button,
    val backgroundColor: String,
    val fontFamily: String,
    val color: String,
    val boundingBoxColor: String,
    val progressBarColor: String,
    val imageThemeColor: String,
    val borderColor: String,
    val borderRadius: String,
    val shadow: String,
    val borderWidth: String,
    val width: String,
    val fontSize: String,
    val fontWeight: String,
    val icon: Icon
)
