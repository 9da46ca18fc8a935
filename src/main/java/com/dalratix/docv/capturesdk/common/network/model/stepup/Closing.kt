/*
 * Holds seven Label entries as one immutable value, whose equality and hashCode compare all seven
 * fields.
 */
package com.dalratix.docv.capturesdk.common.network.model.stepup

data class Closing(
    val extractingInformationText: Label,
    val validatingFacialScan: Label,
    val authenticateDocument: Label,
    val uploadingDocument: Label,
    val verifyingDocumentData: Label,
    val finalResponse: Label,
    val uploadFacialScan: Label
)
