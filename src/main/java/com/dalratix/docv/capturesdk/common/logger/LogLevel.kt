package com.dalratix.docv.capturesdk.common.logger

/**
 * Level AppLogger writes a message at: LOG as info, ERROR as error, DEBUG as debug.
 */
internal enum class LogLevel {
    LOG, ERROR, DEBUG
}
