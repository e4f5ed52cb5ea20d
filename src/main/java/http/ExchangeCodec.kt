package http

import okio.Sink as u0_2
import okio.Source as w0_2
import java.io.IOException
import okhttp3.Request as e0_2
import okhttp3.Response as g0_2
import okhttp3.Headers as v_2
import okhttp3.internal.connection.RealConnection as f_2

/** Encodes HTTP requests and decodes HTTP responses. */
interface ExchangeCodec {

    fun connection(): f_2

    @Throws(IOException::class)
    fun createRequestBody(request: e0_2, contentLength: Long): u0_2

    @Throws(IOException::class)
    fun writeRequestHeaders(request: e0_2)

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun finishRequest()

    /**
     * The builder is nullable, so callers must handle a null result for either expectContinue
     * value.
     */
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): g0_2.Builder?

    @Throws(IOException::class)
    fun reportedContentLength(response: g0_2): Long

    @Throws(IOException::class)
    fun openResponseBody(response: g0_2): w0_2

    @Throws(IOException::class)
    fun trailers(): v_2

    fun cancel()

    companion object {
        // Status code of an interim 100 Continue response, sent before the final response.
        const val HTTP_CONTINUE = 100
    }
}
