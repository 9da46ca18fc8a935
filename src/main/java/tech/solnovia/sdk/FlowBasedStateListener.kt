/*
 * A StateListener that keeps the latest SDK state, check result, session-keyed check result and
 * info message in StateFlows for observers. It then forwards each update to an optional additional
 * listener.
 */
package tech.solnovia.sdk

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tech.solnovia.AtomicReference
import tech.solnovia.freeze

@Suppress("unused")
internal class FlowBasedStateListener : StateListener {
    /**
     * Starts at SLEEP_CONNECTING, so collectors see that state until the first onSdkStateUpdate.
     */
    private val sdkStateMutableFlow = MutableStateFlow(SdkState.SLEEP_CONNECTING)
    val sdkStateFlow = sdkStateMutableFlow.asStateFlow()
    private val checkResultMutableFlow = MutableStateFlow(emptyCheckResult)
    val checkResultFlow = checkResultMutableFlow.asStateFlow()
    private val checkResultPairMutableFlow = MutableStateFlow<Pair<SessionKey?, CheckResult>>(null to emptyCheckResult)
    val checkResultPairFlow: StateFlow<Pair<SessionKey?, CheckResult>> = checkResultPairMutableFlow.asStateFlow()
    private val infoMutableFlow = MutableStateFlow(Pair("", "Ready to initiate verification"))
    val infoFlow = infoMutableFlow.asStateFlow()
    private val additionalListenerRef = AtomicReference<StateListener?>(null)

    /**
     * Updates both check-result flows before notifying the extra listener; the paired flow holds a
     * null key until the first update arrives.
     */
    override fun onCheckResultUpdate(key: SessionKey, checkResult: CheckResult) {
        checkResultMutableFlow.value = checkResult
        checkResultPairMutableFlow.value = key to checkResult
        additionalListenerRef.value?.onCheckResultUpdate(key, checkResult)
    }

    override fun onInfoUpdate(info: Pair<String, String>) {
        infoMutableFlow.value = info
        additionalListenerRef.value?.onInfoUpdate(info)
    }

    override fun onSdkStateUpdate(sdkState: SdkState) {
        sdkStateMutableFlow.value = sdkState
        additionalListenerRef.value?.onSdkStateUpdate(sdkState)
    }

    /**
     * Replaces any earlier additional listener, since only one is held at a time.
     */
    fun setAdditionalListener(additionalListener: StateListener) {
        additionalListenerRef.value = additionalListener.freeze()
    }
}
