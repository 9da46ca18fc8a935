/*
 * Bundles the coroutine scope and StepUpRepository that step-up code receives together.
 */
package com.dalratix.docv.capturesdk.common.stepup

import com.dalratix.docv.capturesdk.common.network.repository.StepUpRepository
import kotlinx.coroutines.CoroutineScope

internal class StepUpDependencies(
    val scope: CoroutineScope,
    val repo: StepUpRepository
)
