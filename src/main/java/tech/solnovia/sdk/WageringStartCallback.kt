/*
 * Defines a private no-op callback that ignores any CheckResult.
 */
package tech.solnovia.sdk

private object WageringStartCallback : (CheckResult) -> Unit {
    override fun invoke(it: CheckResult) {
        // do nothing
    }
}
