package tech.solnovia

import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

/**
 * No directory is provided on this platform; callers receive an empty path.
 */
actual fun getCacheDirectory(appName: String): String = ""

actual fun getConfigDirectory(appName: String): String = ""

/**
 * The file name is returned unchanged, with no directory added.
 */
actual fun getLogFullFileName(appName: String, fileName: String): String = fileName

/**
 * Each call starts a new thread that lives until the dispatcher is closed.
 */
actual fun newCoroutineContext(name: String): CoroutineDispatcher = newSingleThreadContext(name)

actual fun readTextFromFile(fileName: String): String = TODO("Not yet implemented")

actual fun <T> runBlocking(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T,
): T = kotlinx.coroutines.runBlocking(context, block)

actual fun uuid(): String = UUID.randomUUID().toString()

actual fun writeTextIntoFile(fileName: String, text: String) {
    TODO("Not yet implemented")
}

/**
 * Milliseconds elapsed since the Unix epoch.
 */
actual val currentTimestamp: Long
    get() = System.currentTimeMillis()

/**
 * Returns the value as is; nothing is frozen on this platform.
 */
actual fun <T> freeze(value: T): T = value
