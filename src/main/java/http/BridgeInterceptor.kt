/*
 * Sends one HTTP request over the chain's current exchange and builds the response from what comes
 * back. Headers go first. The body is then written, unless the request asks for 100-continue and
 * the server answers before it is sent. The request is then finished unless its body is duplex,
 * and the response headers are read, going past one interim 100. The response body is attached
 * last. The flag permitNetworkInterceptorWrite makes responseHeadersStart fire once on each path.
 * Connection: close stops further exchanges, and a 204 or 205 with a positive length is rejected.
 */
package http

import okhttp3.internal.http.HttpMethod as HttpMethods
import okhttp3.internal.http.RealInterceptorChain as RequestChain
import okio.Okio
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.Util

/**
 * Writes the request through the chain's exchange and reads the server's response.
 */
@Suppress("RedundantModalityModifier")
class BridgeInterceptor(
    val forWebSocket: Boolean
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Only a RealInterceptorChain is accepted: any other chain fails with ClassCastException,
        // and a chain with no exchange fails at the !! with NullPointerException.
        val realChain = chain as RequestChain
        val exchange = realChain.exchange()!!
        var requestToNetwork = realChain.request()

        val requestBody = requestToNetwork.body()

        // Taken before the headers go out, and recorded as the sent time on every response built
        // below.
        val requestStartMillis = System.currentTimeMillis()
        exchange.writeRequestHeaders(requestToNetwork)

        var responseFromNetwork: Response.Builder? = null
        var permitNetworkInterceptorWrite = true
        if (HttpMethods.permitsRequestBody(requestToNetwork.method()) && requestBody != null) {

            // The match ignores case, and a missing Expect header gives false.
            val expectContinue = "100-continue".equals(
                requestToNetwork.header("Expect"),
                true
            )

            if (expectContinue) {
                // The headers are flushed so the server can answer before any body bytes are sent.
                // A null result leads to the body being written, and a builder means the server
                // answered early.
                exchange.flushRequest()
                responseFromNetwork = exchange.readResponseHeaders(true)

                exchange.responseHeadersStart()
                permitNetworkInterceptorWrite = false
            }

            if (responseFromNetwork == null) {
                // When the body is duplex, it gets an open stream to write later and it is not
                // closed here. Otherwise the body is written whole and the stream closed at once.
                if (requestBody.isDuplex()) {
                    exchange.flushRequest()

                    requestBody.writeTo(
                        Okio.buffer(
                            exchange.createRequestBody(
                                requestToNetwork,
                                true
                            )
                        )
                    )
                } else {
                    val outputStream = Okio.buffer(
                        exchange.createRequestBody(
                            requestToNetwork,
                            false
                        )
                    )

                    requestBody.writeTo(outputStream)
                    outputStream.close()
                }
            } else {
                // The server answered before the body was sent, so none is written. On a
                // connection that isn't multiplexed the unsent body would leave the stream out of
                // step, so no later exchange reuses it.
                exchange.noRequestBody()

                if (!exchange.connection().isMultiplexed()) {
                    exchange.noNewExchangesOnConnection()
                }
            }
        } else {
            exchange.noRequestBody()
            permitNetworkInterceptorWrite = true
        }

        // finishRequest() is skipped only when a body exists and is duplex.
        if (requestBody == null || !requestBody.isDuplex()) {
            exchange.finishRequest()
        }

        if (responseFromNetwork == null) {
            // Reached when no early answer was read; the !! means a null builder throws here.
            responseFromNetwork = exchange.readResponseHeaders(false)!!
            if (permitNetworkInterceptorWrite) {
                exchange.responseHeadersStart()
                permitNetworkInterceptorWrite = false
            }
        }

        // The received time is taken after the headers are read and before any body is read.
        var response = responseFromNetwork
            .request(requestToNetwork)
            .handshake(exchange.connection().handshake())
            .sentRequestAtMillis(requestStartMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()

        // A 100 Continue response is followed by the actual response, which is read as well
        var statusCode = response.code()

        // Only one interim 100 is skipped; a second 100 would be returned as the response.
        if (statusCode == 100) {
            responseFromNetwork = exchange.readResponseHeaders(false)!!

            if (permitNetworkInterceptorWrite) {
                exchange.responseHeadersStart()
            }

            response = responseFromNetwork
                    .request(requestToNetwork)
                .handshake(exchange.connection().handshake())
                .sentRequestAtMillis(requestStartMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()

            statusCode = response.code()
        }

        // Reported with the final response, so an interim 100 never reaches this event.
        exchange.responseHeadersEnd(response)

        val responseBuilder = if (forWebSocket && statusCode == 101) {
            // Protocol upgrade for a web socket: the body is not read from the exchange.
            response.newBuilder().body(Util.EMPTY_RESPONSE).build()
        } else {
            response.newBuilder().body(exchange.openResponseBody(response)).build()
        }

        // The Connection header is checked on both the request and the response, each
        // case-insensitively.
        if ("close".equals(responseBuilder.request().header("Connection"), true)
            || "close".equals(responseBuilder.header("Connection"), true)) {
            exchange.noNewExchangesOnConnection()
        }

        // For example, a 204 with Content-Length 12 throws. A length of 0 or an unknown length
        // (-1) passes, and a null body counts as -1.
        if ((statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_RESET)
            && (responseBuilder.body()?.contentLength() ?: -1L) > 0L
        ) {
            throw ProtocolException(
                "HTTP " + statusCode + " had non-zero Content-Length: " + responseBuilder.body()?.contentLength()
            )
        }

        // Despite its name, responseBuilder is a built Response that carries the opened body.
        return responseBuilder
    }

}
