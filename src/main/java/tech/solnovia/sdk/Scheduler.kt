/*
 * Runs coroutines on a dedicated named coroutine context under a supervisor job that can be
 * swapped out. The job and its scope are kept together in one atomic holder. cancelAll cancels
 * every child of the current supervisor and installs a new one, so later calls launch into a live
 * scope. executeInScope waits for its block and then rethrows the captured failure or returns the
 * result. Periodic operations reschedule themselves on the scope they started with, so cancelAll
 * stops them.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.solnovia.AtomicReference
import tech.solnovia.freeze
import tech.solnovia.newCoroutineContext

internal class Scheduler(name: String, val silent: Boolean = false) {
    companion object {
        private val logger = Logger.withTag("Scheduler")
        /**
         * A supervisor job keeps one failed child from cancelling its siblings.
         */
        private fun newSupervisor(context: CoroutineDispatcher): Holder {
            val supervisorJob = SupervisorJob()
            return Holder(
                supervisorJob,
                CoroutineScope(context + supervisorJob),
            ).freeze()
        }
    }

    private class Holder(
        val supervisorJob: CompletableJob,
        val coroutineScope: CoroutineScope
    )

    private val coroutineContext = newCoroutineContext("xpoint-$name-thread")

    /**
     * The job and scope are replaced together, so a scope is never paired with another holder's
     * job.
     */
    private val holderRef = AtomicReference(newSupervisor(coroutineContext))

    private val scope: CoroutineScope
        get() = holderRef.getValue().coroutineScope

    fun cancelAll() {
        val holder = holderRef.getValue()
        // This ends running launches and every periodic chain started on this holder's scope.
        holder.supervisorJob.cancel()
        holderRef.setValue(newSupervisor(coroutineContext))
    }

    private val defaultHandler = CoroutineExceptionHandler { _, e ->
        if (logger.config.minSeverity <= Severity.Error) {
            logger.processLog(Severity.Error, logger.tag, e, "Unhandled exception")
        }
    }

    suspend fun <T> executeInScope(operation: suspend CoroutineScope.() -> T): T {
        val exceptionRef = AtomicReference<Throwable?>(null)

        val resultRef = AtomicReference<T?>(null)

        // The handler records the child's failure rather than logging it, and join waits until the
        // child finishes.
        scope.launch(CoroutineExceptionHandler { _, e ->
            exceptionRef.setValue(e.freeze())
        }) {
            resultRef.setValue(operation().freeze())
        }.join()

        exceptionRef.getValue()?.also {
            throw it
        }

        return requireNotNull(resultRef.getValue())
    }

    fun launch(operation: suspend CoroutineScope.() -> Unit) {
        scope.launch(defaultHandler) {
            operation()
        }
    }

    fun startPeriodicOperation(operationName: String, periodInMillis: Long, operation: suspend () -> Unit) {
        // The scope is captured once, so the rescheduled runs stay on it after cancelAll rather
        // than moving to the new scope.
        val scopeL = scope
        scopeL.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scopeL)
        }
    }

    private suspend fun doPeriodicOperationAndReschedule(
        operationName: String,
        operation: suspend () -> Unit,
        periodInMillis: Long,
        scopeL: CoroutineScope
    ) {
        try {
            operation()
        } catch (e: Exception) {
            // Cancellation is not logged, and silent turns off logging of all failures.
            if (e !is CancellationException && !silent) {
                if (logger.config.minSeverity <= Severity.Error) {
                    logger.processLog(Severity.Error, logger.tag, e, "Periodic operation $operationName failed")
                }
            }
        }

        // The delay starts after the operation returns: a 200 ms run with a 1000 ms period starts
        // about 1200 ms after the previous start.
        delay(periodInMillis)

        // Next run goes into a fresh coroutine on the same scope
        scopeL.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scopeL)
        }
    }
}
