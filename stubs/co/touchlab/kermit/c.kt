package co.touchlab.kermit

/**
 * Short names under which the code calls Kermit (co.touchlab:kermit-jvm), handed on to its real API:
 * `c` is the base of `companion object : c()` and gives each class a Logger tagged with its name
 * on Kermit's global configuration, `p` is Severity, `e.a` the global configuration.
 */
open class c {
    val logger = TaggedLogger(javaClass.enclosingClass?.simpleName ?: javaClass.simpleName)
}

typealias p = Severity

class TaggedLogger(tag: String) : Logger(Logger.config, tag) {
    fun b(messageString: String, throwable: Throwable) = e(messageString, throwable)

    fun g(messageString: String) = i(messageString)

    fun c() = Config

    fun d(): String = tag

    fun f(severity: Severity, tag: String, throwable: Throwable?, message: String) =
        processLog(severity, tag, throwable, message)

    object Config {
        fun a(): Severity = Logger.config.minSeverity
    }
}

object e {
    val a = Global

    object Global {
        fun c(severity: Severity) = Logger.setMinSeverity(severity)

        fun a(severity: Severity, logWriter: LogWriter) {
            Logger.setMinSeverity(severity)
            Logger.addLogWriter(logWriter)
        }
    }
}
