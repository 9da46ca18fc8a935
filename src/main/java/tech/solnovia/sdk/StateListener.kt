/*
 * Receives check results per session key, info pairs and SDK state changes.
 */
package tech.solnovia.sdk

interface StateListener {
    fun onCheckResultUpdate(key: SessionKey, checkResult: CheckResult)
    fun onInfoUpdate(info: Pair<String, String>)
    fun onSdkStateUpdate(sdkState: SdkState)
}
