package tech.solnovia

import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

/**
 * No directory is provided on this platform; callers receive an empty path.
 */
fun getCacheDirectory(appName: String): String = ""

fun getConfigDirectory(appName: String): String = ""

/**
 * The file name is returned unchanged, with no directory added.
 */
fun getLogFullFileName(appName: String, fileName: String): String = fileName

/**
 * Each call starts a new thread that lives until the dispatcher is closed.
 */
fun newCoroutineContext(name: String): CoroutineDispatcher = newSingleThreadContext(name)

fun readTextFromFile(fileName: String): String = TODO("Not yet implemented")

fun <T> runBlocking(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T,
): T = kotlinx.coroutines.runBlocking(context, block)

fun uuid(): String = UUID.randomUUID().toString()

fun writeTextIntoFile(fileName: String, text: String) {
    TODO("Not yet implemented")
}

/**
 * Milliseconds elapsed since the Unix epoch.
 */
val currentTimestamp: Long
    get() = System.currentTimeMillis()

/**
 * Returns the value as is; nothing is frozen on this platform.
 */
fun <T> freeze(value: T): T = value
