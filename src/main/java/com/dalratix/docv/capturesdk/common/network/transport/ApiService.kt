package com.dalratix.docv.capturesdk.common.network.transport

/**
 * Capture-API calls outside the step-up and upload ones; none is made yet.
 */
internal interface ApiService
