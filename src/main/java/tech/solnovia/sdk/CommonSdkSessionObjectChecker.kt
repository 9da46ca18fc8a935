package tech.solnovia.sdk

class CommonSdkSessionObjectChecker() : XpointSdkApi.Checker {

    /**
     * The no-argument form always uses terminateOnFailure = false.
     */
    override fun check(): CheckResult {
        return check(terminateOnFailure = false)
    }

    override fun check(terminateOnFailure: Boolean): CheckResult {
        TODO("Not yet implemented")
    }
}
