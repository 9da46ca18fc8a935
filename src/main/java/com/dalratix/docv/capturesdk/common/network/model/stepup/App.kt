/*
 * Bundles an app's screens, theme, config and logo; only logo is reassignable.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class App(
  val screens: Screens,
  var logo: String,
  val theme: Theme,
  val config: Config,
  val isLogoCustomized: Boolean
)
