/*
 * Exposes the environment's serialNumber as a no-argument function value.
 */
package tech.solnovia.sdk

fun Environment.serialNumberFunction(): () -> String = ::serialNumber
