/*
 * Declares what a codec offers for one exchange, roughly in the order of use, from writing the
 * request to reading the response and its trailers. Each I/O method may throw IOException.
 */
package http

import okio.Sink
import okio.Source
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.Headers
import okhttp3.internal.connection.RealConnection

/** Encodes HTTP requests and decodes HTTP responses. */
interface ExchangeCodec {

    fun connection(): RealConnection

    @Throws(IOException::class)
    fun createRequestBody(request: Request, contentLength: Long): Sink

    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request)

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun finishRequest()

    /**
     * The result is nullable, so callers must handle getting no builder.
     */
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    @Throws(IOException::class)
    fun reportedContentLength(response: Response): Long

    @Throws(IOException::class)
    fun openResponseBody(response: Response): Source

    @Throws(IOException::class)
    fun trailers(): Headers

    fun cancel()

    companion object {
        // Status code of the interim Continue response.
        const val HTTP_CONTINUE = 100
    }
}
