package tech.solnovia

/**
 * Formats 16 bytes as a hyphenated hexadecimal UUID string.
 *
 * @throws IllegalArgumentException if input doesn't contain exactly 16 bytes.
 */
fun bytesToUuid(array: ByteArray): String {
    require(array.size == 16)
    // toUByte keeps each byte in 0..255 and padding gives two digits, so 16 bytes make 32
    // characters; for example 0x0A becomes "0a".
    return array.joinToString(separator = "") { it.toUByte().toString(16).padStart(2, '0') }
        .let {
            // Splits the 32 characters 8-4-4-4-12, giving 36 characters with hyphens.
            it.substring(startIndex = 0, endIndex = 8) +
                '-' +
                it.substring(startIndex = 8, endIndex = 12) +
                '-' +
                it.substring(startIndex = 12, endIndex = 16) +
                '-' +
                it.substring(startIndex = 16, endIndex = 20) +
                '-' +
                it.substring(startIndex = 20, endIndex = 32)
        }
}
