/*
 * Stand-in for the capture API server (api/3.0/...) that the docv upload and step-up calls go to.
 * It runs on 127.0.0.1 and checks the client and session headers of every call; it stores each
 * uploaded image under a document id it makes, keeps the status events and start-upload calls it is
 * sent, and answers bad input with the error body the client reads ({"code": …, "message": …}).
 * Point the client at it with the system property dalratix.docv.baseUrl = [baseUrl].
 */
package standin.docv

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class CaptureApiServer : AutoCloseable {
    class StoredImage(val docType: String, val fileName: String, val bytes: ByteArray, val referenceId: String)

    private class Reply(val status: Int, val json: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Images of each document, by document id. */
    val documents = mutableMapOf<String, MutableList<StoredImage>>()
    val statusEvents = CopyOnWriteArrayList<String>()
    var uploadsStarted = 0
        private set
    /** Headers of the last call, names in lower case. */
    @Volatile
    var lastHeaders: Map<String, String> = emptyMap()
        private set

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it, handle(it)) } }
        server.start()
    }

    override fun close() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange): Reply {
        lastHeaders = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.first() }
        val path = exchange.requestURI.path.trim('/').split('/')
        if (exchange.requestMethod != "POST" || path.take(2) != listOf("api", "3.0")) return error(404, 4040, "no such call")
        missingHeader()?.let { return error(401, 4010, "missing or wrong header $it") }
        val body = exchange.requestBody.readBytes()
        return when {
            path.size in 3..4 && path[2] == "documents" -> upload(path.getOrNull(3), exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body)
            path.drop(2) == listOf("stepup", "status") -> status(String(body))
            path.drop(2) == listOf("stepup", "start-upload") -> Reply(200, """{"started":${++uploadsStarted}}""")
            else -> error(404, 4040, "no such call")
        }
    }

    private fun missingHeader(): String? = when {
        lastHeaders["x-dalratix-client-name"] != "native_android" -> "X-Dalratix-Client-Name"
        lastHeaders["x-dalratix-client-version"].isNullOrBlank() -> "X-Dalratix-Client-Version"
        lastHeaders["authorization"]?.takeIf { it.startsWith("Bearer ") }?.substringAfter(' ').isNullOrBlank() -> "Authorization"
        lastHeaders["x-dalratix-event-id"].isNullOrBlank() -> "X-Dalratix-Event-Id"
        else -> null
    }

    private fun upload(documentId: String?, contentType: String, body: ByteArray): Reply {
        if (documentId != null && documentId !in documents) return error(404, 4041, "no document $documentId")
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (!contentType.startsWith("multipart/form-data") || boundary.isEmpty()) return error(400, 4000, "not a multipart upload")
        val parts = multipartParts(String(body, Charsets.ISO_8859_1), boundary)
        val docType = parts.firstOrNull { it.name == "docType" }?.content
        val image = parts.firstOrNull { it.fileName != null && it.content.isNotEmpty() }
        if (docType.isNullOrBlank() || image == null) return error(400, 4001, "an upload needs a docType and an image file")
        val id = documentId ?: UUID.randomUUID().toString()
        val images = documents.getOrPut(id) { mutableListOf() }
        val reference = "$id-${images.size + 1}"
        images += StoredImage(docType, image.fileName!!, image.content.toByteArray(Charsets.ISO_8859_1), reference)
        return Reply(200, """{"documentId":"$id","referenceId":"$reference"}""")
    }

    private fun status(json: String): Reply {
        val eventType = Regex("\"eventType\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1)
        if (eventType.isNullOrBlank()) return error(400, 4002, "a status update needs an eventType")
        statusEvents += eventType
        return Reply(200, """{"eventType":"$eventType","received":${statusEvents.size}}""")
    }

    private class Part(val name: String?, val fileName: String?, val content: String)

    /** The parts of a multipart body read as ISO-8859-1, so that each byte is one character. */
    private fun multipartParts(body: String, boundary: String) =
        body.split("--$boundary").drop(1).dropLast(1).map { part ->
            val headers = part.substringBefore("\r\n\r\n")
            fun attribute(name: String) = Regex("$name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            Part(attribute("name"), attribute("filename"), part.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
        }

    private fun error(status: Int, code: Int, message: String) = Reply(status, """{"code":$code,"message":"$message"}""")

    private fun answer(exchange: HttpExchange, reply: Reply) {
        val bytes = reply.json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
