package com.dalratix.docv.capturesdk.common.network.model.stepup

/**
 * Web SDK flow settings; no field of it is read yet.
 */
class Websdk
