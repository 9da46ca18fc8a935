package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Start button settings of the config; no field of it is read yet.
 */
class Start
