/*
 * Parses command-line flags for user id, port and console line length into nullable properties,
 * which stay null when a flag or its value is missing.
 */
package tech.solnovia.sdk

class Arguments(args: Array<String>) {
    val userId: String?
    val port: Int?
    val consoleLineLength: Int?

    init {
        // Each flag marks the following argument as its value
        var isPortValue = false
        var isUserValue = false
        var isLengthValue = false
        var userIdValue: String? = null
        var portValue: Int? = null
        var consoleLineLengthValue: Int? = null

        for (arg in args) {
            if (isPortValue) {
                // A non-numeric value prints a message and keeps any port parsed earlier.
                kotlin.runCatching {
                    portValue = arg.toInt()
                }.onFailure {
                    println("Cant parse port number: $arg")
                }
            }
            if (isLengthValue) {
                kotlin.runCatching {
                    consoleLineLengthValue = arg.toInt()
                }.onFailure {
                    println("Cant parse consoleLineLength number: $arg")
                }
            }

            if (isUserValue) {
                userIdValue = arg
            }
            // These flags are recomputed for every token, so only the next token counts as a
            // value, and a repeated flag overwrites the earlier value. With "-u -p 80", "-p"
            // becomes the user id and still marks 80 as the port.
            isPortValue = arg == "-p" || arg == "--port"
            isUserValue = arg == "-u" || arg == "--user"
            isLengthValue = arg == "-l" || arg == "--length"
        }
        userId = userIdValue
        port = portValue
        consoleLineLength = consoleLineLengthValue
    }
}
