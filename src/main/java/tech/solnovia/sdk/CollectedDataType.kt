/*
 * Kinds of collected data; Sender keeps a separate last-sent time for each kind.
 */
package tech.solnovia.sdk

enum class CollectedDataType { GPS, CELL, WIFI, APP, PC_APP, DEVICE }
