/*
 * Pairs the heading and description labels shown on approval success.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class Approve(
  val successHeading: Label,
  val successDescription: Label
)
