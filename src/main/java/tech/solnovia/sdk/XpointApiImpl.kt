package tech.solnovia.sdk

import com.soywiz.krypto.f

import io.ktor.client.HttpClient
import io.ktor.utils.io.charsets.encodeToByteArray

import java.util.HashMap

internal val clientMap = HashMap<String, HttpClient>()

fun getHash(client: String): String {
    // The client name is lowercased first, so casing never changes the hash.
    val clientData = "CLIENT_HASH_SALT_PLACEHOLDER${client.lowercase()}"
    val clientBytes = Charsets.UTF_8.newEncoder().encodeToByteArray(clientData, 0, clientData.length)
    val clientHash = com.soywiz.krypto.a.b(f.a(clientBytes))
    return clientHash
}
