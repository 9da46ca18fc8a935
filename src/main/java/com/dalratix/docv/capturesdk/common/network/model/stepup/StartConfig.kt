package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Config returned with the step-up start data; no field of it is read yet.
 */
class StartConfig
