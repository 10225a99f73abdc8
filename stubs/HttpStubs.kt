/*
 * Stand-ins for GitLab's and Scryfall's APIs, which cannot be reached here. Each serves, on
 * localhost, only the calls the bot makes, from a JSON data file that it rereads on each call.
 */
package stubs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Path
import java.nio.file.Paths

private val mapper = jacksonObjectMapper()

/**
 * Answers with the body as JSON, or 404 where there is none.
 */
private fun serve(port: Int, handle: (HttpExchange, Map<String, String>) -> Any?): HttpServer {
    val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    server.createContext("/") { exchange ->
        exchange.use {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = handle(exchange, query)
            val bytes = if (body == null) """{"message":"404 Not Found"}""".toByteArray() else mapper.writeValueAsBytes(body)
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }
    return server
}

/**
 * GitLab: data {"merge_requests": [...], "projects": [...]}. GET projects/<id>/merge_requests?state=S
 * lists the requests whose project_id and state match; GET projects/<id> gives the project, with a
 * local path in ssh_url_to_repo made absolute; POST projects/<id>/statuses/<sha>?... records and
 * prints the status with its query's values.
 */
class GitLabStub(port: Int, private val dataFile: Path) {
    val statuses = mutableListOf<Map<String, String>>()
    val server = serve(port) { exchange, query ->
        val data = mapper.readTree(dataFile.toFile())
        val path = exchange.requestURI.path.substringAfter("/projects/").split("/")
        when {
            exchange.requestMethod == "GET" && path.size == 2 && path[1] == "merge_requests" ->
                data["merge_requests"].filter { it["project_id"].asText() == path[0] && it["state"].asText() == query["state"] }
            exchange.requestMethod == "GET" && path.size == 1 ->
                data["projects"].singleOrNull { it["id"].asText() == path[0] }?.let { project ->
                    val url = project["ssh_url_to_repo"].asText()
                    (project as ObjectNode).put("ssh_url_to_repo", if (url.contains(":")) url else Paths.get(url).toAbsolutePath().toString())
                }
            exchange.requestMethod == "POST" && path.size == 3 && path[1] == "statuses" -> {
                val status = mapOf("project" to path[0], "sha" to path[2]) + query - "private_token"
                println("GitLab: commit status $status")
                synchronized(statuses) { statuses.add(status) }
                status
            }
            else -> null
        }
    }
}

/**
 * Scryfall: data {"sets": [...], "cards": [...]}. GET sets lists the sets, each with a search_uri
 * back here; GET cards/search?q=e:<code>&page=N gives that set's cards, pageSize a page, with
 * next_page while more remain, or 404 where the set has none.
 */
class ScryfallStub(port: Int, private val dataFile: Path, private val pageSize: Int = 2) {
    val server = serve(port) { exchange, query ->
        val data = mapper.readTree(dataFile.toFile())
        val base = "http://${exchange.requestHeaders.getFirst("Host")}"
        when (exchange.requestURI.path) {
            "/sets" -> mapOf("object" to "list", "has_more" to false, "data" to data["sets"].map { set ->
                (set as ObjectNode).put("search_uri", "$base/cards/search?q=e:${set["code"].asText()}")
            })
            "/cards/search" -> {
                val cards = data["cards"].filter { "e:${it["set"].asText()}" == query["q"] }
                val page = query["page"]?.toInt() ?: 1
                val hasMore = cards.size > page * pageSize
                if (cards.isEmpty()) null else mapOf<String, Any?>(
                    "object" to "list",
                    "total_cards" to cards.size,
                    "has_more" to hasMore,
                    "next_page" to if (hasMore) "$base/cards/search?q=${query["q"]}&page=${page + 1}" else null,
                    "data" to cards.drop((page - 1) * pageSize).take(pageSize)
                )
            }
            else -> null
        }
    }
}
