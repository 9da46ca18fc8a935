package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Resubmit button settings of the config; no field of it is read yet.
 */
class Resubmit
