package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tech.solnovia.newCoroutineContext

internal class ActionExecutorImpl(
  private val currentTimeMillis: () -> Long,
) : ActionExecutor {

  /**
   * With SupervisorJob, one session's failed job does not cancel the other sessions' jobs.
   */
  private val backgroundSupervisorJob = SupervisorJob()
  private val backgroundScope = CoroutineScope(newCoroutineContext("Background") + backgroundSupervisorJob)

  override fun launch(session: Session) {
    logger.d("Started job for session #${session.id}")
    backgroundScope.launch {
      try {
        while (session.isActive()) {
          logger.d("Running actions of session #${session.id}")
          // Falls back to the session's work period when the actions give no wait time
          val waitMillis = session.actions.execute(currentTimeMillis())
            ?: session.workPeriod().inWholeMilliseconds
          // The session is rechecked so an ended session does not wait. A zero or negative wait
          // runs the actions again at once.
          if (session.isActive() && waitMillis > 0L) {
            logger.d("Waiting in job #${session.id} for ${waitMillis / 1000} secs")
            delay(waitMillis)
          }
        }
      } catch (t: Throwable) {
        // Any throwable, including cancellation, ends the loop and is only logged.
        logger.d("Runner failed for session #${session.id}")
      }
      logger.d("Finished job for session #${session.id}")
    }
  }

  companion object {
    private val logger = Logger.withTag("ActionExecutorImpl")
  }
}
