/*
 * Abstract base that fixes a type string at construction and gives subclasses mutable name,
 * document-number and date fields, all starting null.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

abstract class BaseStepUpData(val type: String) {
    var surName: String? = null
    var firstName: String? = null
    var fullName: String? = null
    var documentNumber: String? = null
    var dob: String? = null
    var expirationDate: String? = null
}
