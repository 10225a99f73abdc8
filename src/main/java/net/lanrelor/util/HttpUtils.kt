/*
 * Sends simple HTTP requests through HttpURLConnection. Both get and post ask for gzip, add an
 * optional Cookie header, and return the status code and decoded body in a Response. post also
 * returns the first Set-Cookie value, which can be passed back as cookieString on a later call.
 * readInputStream chooses a gzip or plain reader from the response's content encoding.
 */
package net.lanrelor.util

import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream
import org.apache.logging.log4j.LogManager

private val log = LogManager.getLogger("HttpUtils")

fun get(url: String, cookieString: String? = null): Response {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.setRequestProperty("Accept-Encoding", "gzip")
    if (cookieString != null) {
        connection.setRequestProperty("Cookie", cookieString)
    }
    return Response(
        connection.responseCode,
        readInputStream(connection),
        null
    )
}

/**
 * Pairs are joined as key=value with & and are not URL-encoded here, so [(a,1),(b,2)] becomes
 * a=1&b=2. An empty list sends no body, Content-Type or Content-Length.
 */
fun post(url: String, data: List<Pair<String, String>>, cookieString: String? = null): Response {
    val dataBytes = if (data.isNotEmpty()) data
        .joinToString(separator = "&") { "${it.first}=${it.second}" }
        .encodeToByteArray() else null

    val connection = URL(url).openConnection() as HttpURLConnection
    connection.setDoOutput(true)
    connection.setRequestMethod("POST")
    connection.setRequestProperty("Accept-Encoding", "gzip")
    if (dataBytes != null) {
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.setRequestProperty("Content-Length", dataBytes.size.toString())
    }
    if (cookieString != null) {
        connection.setRequestProperty("Cookie", cookieString)
    }
    if (data.isNotEmpty()) {
        connection.outputStream.write(dataBytes!!)
    }
    // Reading the headers after the body is written completes the request. Only the first
    // Set-Cookie value is kept, and it is null when the header is absent.
    val cookie = connection.headerFields.get("Set-Cookie")?.first()
    return Response(
        connection.responseCode,
        readInputStream(connection),
        cookie
    )
}

/**
 * HttpURLConnection throws from inputStream for error statuses of 400 and above. Characters are
 * decoded with the platform default charset and appended one at a time until read returns -1.
 */
private fun readInputStream(connection: HttpURLConnection): String {
    val reader = if (connection.contentEncoding == "gzip") {
        log.info("Reading data (compressed) from '${connection.url}'")
        InputStreamReader(GZIPInputStream(connection.inputStream))
    } else {
        log.info("Reading data (uncompressed) from '${connection.url}'")
        InputStreamReader(connection.inputStream)
    }

    val output = StringBuilder()
    reader.use {
        do {
            val char = reader.read()
            if (char == -1) break
            output.append(char.toChar())
        } while (true)
    }
    return output.toString()
}
