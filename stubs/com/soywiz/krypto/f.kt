package com.soywiz.krypto

/**
 * Short names under which the code calls krypto (com.soywiz.korlibs.krypto:krypto-jvm): `f.a` is the
 * SHA-256 digest, `a.b` a hash's hex text.
 */
object f {
    fun a(bytes: ByteArray): Hash = SHA256.digest(bytes)
}

object a {
    fun b(hash: Hash): String = hash.hex
}
