package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Texts of each screen of the config; its fields come with the screens that read them.
 */
class Screens
