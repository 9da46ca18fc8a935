package tech.solnovia.sdk

/**
 * Holds a named suspend action with its call time.
 */
class Action(
  val name: String,
  val callTime: Long,
  val callAction: suspend () -> Unit,
)
