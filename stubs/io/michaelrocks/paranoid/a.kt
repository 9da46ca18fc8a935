package io.michaelrocks.paranoid

/**
 * Stand-in for the string decoder that the Paranoid obfuscation plugin generates. It decodes
 * nothing: each id gives a text made from the id itself, not the hidden string.
 */
object a {
    @JvmStatic
    fun a(id: Long): String = "s" + java.lang.Long.toString(id, 36)
}
