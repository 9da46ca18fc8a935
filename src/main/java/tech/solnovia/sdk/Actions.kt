/*
 * Schedules named actions by call time. Adding an action stores it under its name, so a newer
 * action with the same name replaces the older one. Executing takes out every action due within
 * one second of the given time and runs them in order. A failure in one action is logged and the
 * rest still run. It then returns the delay until the earliest remaining action, or null when none
 * remain.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.Logger
import tech.solnovia.CasMap

internal class Actions(
    private val currentTimeMillis: () -> Long,
) {
    private val actionsMap = CasMap<String, Action>()

    private fun getActionsForExecution(now: Long, map: CasMap<String, Action>): List<Action> {
        var actualActions = emptyList<Action>()
        var actionsForLater = emptyList<Action>()
        var actionSize = 0
        // The update keeps only the later actions, so due actions leave the map before they run;
        // the outer vars hold what the lambda saw.
        map.update {
            // Overdue actions give a negative difference and count as due; one at now+999 ms runs
            // now, one at now+1000 ms waits.
            val (actual, later) = it.values.partition { action ->
                action.callTime - now < 1000L // diff calltime and now < 1 sec
            }
            actionSize = it.size
            actualActions = actual
            actionsForLater = later
            later.associateBy(Action::name)
        }
        //sorting actions, checkConnection and checkResultTimeout can be with 0 diff with another actions
        val startedActions = actualActions.sortedWith(object : Comparator<Action> {
            fun actionToNumber(action: Action): Int = when (action.name) {
                "checkResultTimeout" -> 0
                "appSend" -> 110
                "checkConnection" -> 0
                "sendMetrics" -> 100
                "sendInfo" -> 4
                "sendPing" -> 2
                "collectInfo" -> 3
                else -> 1
            }

            override fun compare(a: Action, b: Action): Int {
                val diff = (a.callTime - b.callTime).toInt()
                // Equal call times fall back to the rank, e.g. checkConnection (0) before sendPing
                // (2) before appSend (110).
                return if (diff == 0)
                    actionToNumber(a) - actionToNumber(b)
                else
                    diff
            }
        })
        val actions = startedActions.joinToString { it.name }
        val next = actionsForLater.joinToString {
            "${it.name}: ${(it.callTime - now) / 1000}"
        }

        logger.d { "Total actions: $actionSize, started now: ${startedActions.size} ($actions), started later: ${actionsForLater.size} ($next)" }
        return startedActions
    }

    fun add(action: Action) {
        actionsMap[action.name] = action
        val actionList = actionsMap.snapshot()
        val actionDiff = actionList.values.joinToString {
            "${it.name}: ${(it.callTime - currentTimeMillis()) / 1000}"
        }
        logger.d { "add action \"${action.name}\", total ${actionList.size} ($actionDiff)" }
    }

    suspend fun execute(now: Long): Long? {
        getActionsForExecution(now, actionsMap).forEach {
            try {
                it.callAction()
            } catch (e: Exception) {
                logger.e("Error on ${it.name}", e)
            }
        }
        // Actions added while running are included, e.g. an earliest callTime of now+5000 returns
        // 5000.
        return actionsMap
            .snapshot()
            .values
            .minByOrNull { it.callTime }
            ?.let { it.callTime - now }
    }

    companion object {
        private val logger = Logger.withTag("Actions")
    }
}
