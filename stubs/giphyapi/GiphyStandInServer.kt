/*
 * Stand-in for the Giphy sticker service, which can't be reached from here: a local HTTP server that
 * answers v1/stickers/trending and v1/stickers/search from a set of sticker entries, pages them by
 * offset and limit, keeps to the rating asked for, and answers only requests with its API key. Each
 * sticker's image file is served at media/<id>.gif. Point the setting (system property)
 * giphy.baseUrl at its baseUrl.
 */
package giphyapi

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class GiphyStandInServer(private val apiKey: String, private val stickers: List<Sticker>) : Closeable {

    /** One sticker entry: its title is what a search matches, its rating one of y, g, pg, pg-13, r. */
    class Sticker(val id: String, val title: String, val rating: String, val image: File)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The path and query of each request, in the order they came. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add(uri.toString())
        val params = (uri.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val image = stickers.find { uri.path == "/media/${it.id}.gif" }
        when {
            image != null -> send(exchange, 200, "image/gif", image.image.readBytes())
            uri.path != "/v1/stickers/trending" && uri.path != "/v1/stickers/search" -> message(exchange, 404, "Not found")
            params["api_key"] == null -> message(exchange, 401, "No API key found in request")
            params["api_key"] != apiKey -> message(exchange, 403, "Invalid authentication credentials")
            uri.path.endsWith("search") && params["q"].isNullOrBlank() -> message(exchange, 400, "Missing query")
            else -> page(exchange, params)
        }
    }

    private fun page(exchange: HttpExchange, params: Map<String, String>) {
        val terms = params["q"]?.lowercase()?.split(' ')?.filter { it.isNotEmpty() }.orEmpty()
        val maxRating = RATINGS.indexOf(params["rating"]?.lowercase())
        // Results keep the entries' own order, with none of the relevance ranking that Giphy's
        // search gives.
        val found = stickers.filter { sticker ->
            terms.all { it in sticker.title.lowercase() } && (maxRating < 0 || RATINGS.indexOf(sticker.rating) in 0..maxRating)
        }
        val offset = (params["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val limit = (params["limit"]?.toIntOrNull() ?: 25).coerceAtLeast(0)
        val data = found.drop(offset).take(limit).map {
            // Each item holds only type, id, title, rating and an original URL, whereas Giphy's
            // sticker objects also carry fields such as url and slug, and many image renditions
            // with sizes.
            mapOf(
                "type" to "sticker", "id" to it.id, "title" to it.title, "rating" to it.rating,
                "images" to mapOf("original" to mapOf("url" to "${baseUrl}media/${it.id}.gif"))
            )
        }
        // The meta here has no response_id, which Giphy's responses include.
        json(exchange, 200, mapOf(
            "data" to data,
            "pagination" to mapOf("total_count" to found.size, "count" to data.size, "offset" to offset),
            "meta" to mapOf("status" to 200, "msg" to "OK")
        ))
    }

    private fun message(exchange: HttpExchange, status: Int, text: String) =
        json(exchange, status, mapOf("message" to text, "meta" to mapOf("status" to status, "msg" to text)))

    private fun json(exchange: HttpExchange, status: Int, body: Any) =
        send(exchange, status, "application/json", Gson().toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    companion object {
        /** The ratings from the mildest up; a rating asked for includes the milder ones. */
        private val RATINGS = listOf("y", "g", "pg", "pg-13", "r")
    }
}
