/*
 * Holds a postal address whose fields are all optional, mutable and null by default.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class Address(
  var country: String? = null,
  var physicalAddress: String? = null,
  var physicalAddress2: String? = null,
  var city: String? = null,
  var state: String? = null,
  var postalCode: String? = null
)
