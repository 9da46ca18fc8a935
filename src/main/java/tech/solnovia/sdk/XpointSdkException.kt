/*
 * Two exceptions: a general one with an optional message, and one whose fixed message says a user
 * id is needed.
 */
package tech.solnovia.sdk

class XpointSdkException(message: String?) : Exception(message)

class UserIdNotSpecifiedException : RuntimeException("User id should be specified")
