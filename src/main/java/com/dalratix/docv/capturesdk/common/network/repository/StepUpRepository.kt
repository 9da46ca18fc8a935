/*
 * Exposes a StepUpApiService as a public property and adds no behaviour.
 */
package com.dalratix.docv.capturesdk.common.network.repository

import com.dalratix.docv.capturesdk.common.network.transport.StepUpApiService

internal class StepUpRepository(val stepUpApiService: StepUpApiService)
