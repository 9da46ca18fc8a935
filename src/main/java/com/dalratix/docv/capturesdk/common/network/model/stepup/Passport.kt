package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Passport settings of the config; no field of it is read yet.
 */
class Passport
