package http

import cq.h0_2
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import mp.g0_2
import mp.x_2
import np.f_2

/**
 * Writes the request through the chain's exchange and reads the server's response.
 */
@Suppress("RedundantModalityModifier")
class BridgeInterceptor(
    val forWebSocket: Boolean
) : x_2 {

    @Throws(IOException::class)
    override fun a(chain: x_2.a_2): g0_2 {
        // Throws ClassCastException for any other chain type, and NullPointerException if no
        // exchange is attached.
        val realChain = chain as RequestChain
        val exchange = realChain.exchange()!!
        var requestToNetwork = realChain.request()

        val requestBody = requestToNetwork.f()

        val requestStartMillis = System.currentTimeMillis()
        exchange.w(requestToNetwork)

        var responseFromNetwork: g0_2.a_2? = null
        var permitNetworkInterceptorWrite = true
        if (HttpMethods.permitsRequestBody(requestToNetwork.m()) && requestBody != null) {

            val expectContinue = "100-continue".equals(
                requestToNetwork.i("Expect"),
                true
            )

            // The Expect header is compared case-insensitively. A non-null early response means
            // the server answered before the body, so the body is never sent.
            if (expectContinue) {
                exchange.f()
                responseFromNetwork = exchange.q(true)

                exchange.s()
                permitNetworkInterceptorWrite = false
            }

            if (responseFromNetwork == null) {
                // When p() is true, the body gets an open stream to write later and it is not
                // closed here. Otherwise the body is written whole and the stream closed at once.
                if (requestBody.p()) {
                    exchange.f()

                    requestBody.r(
                        h0_2.d(
                            exchange.c(
                                requestToNetwork,
                                true
                            )
                        )
                    )
                } else {
                    val outputStream = h0_2.d(
                        exchange.c(
                            requestToNetwork,
                            false
                        )
                    )

                    requestBody.r(outputStream)
                    outputStream.close()
                }
            } else {
                exchange.o()

                if (!exchange.h().A()) {
                    exchange.n()
                }
            }
        } else {
            exchange.o()
            permitNetworkInterceptorWrite = true
        }

        // e() is skipped only when a body exists and p() is true.
        if (requestBody == null || !requestBody.p()) {
            exchange.e()
        }

        if (responseFromNetwork == null) {
            responseFromNetwork = exchange.q(false)!!
            if (permitNetworkInterceptorWrite) {
                exchange.s()
                permitNetworkInterceptorWrite = false
            }
        }

        var response = responseFromNetwork
            .E(requestToNetwork)
            .u(exchange.h().c())
            .F(requestStartMillis)
            .C(System.currentTimeMillis())
            .c()

        // A 100 Continue response is followed by the actual response, which is read as well
        var statusCode = response.w()

        // Only one extra read happens; a second 100 in a row stays as the final response.
        if (statusCode == 100) {
            responseFromNetwork = exchange.q(false)!!

            if (permitNetworkInterceptorWrite) {
                exchange.s()
            }

            response = responseFromNetwork
                .E(requestToNetwork)
                .u(exchange.h().c())
                .F(requestStartMillis)
                .C(System.currentTimeMillis())
                .c()

            statusCode = response.w()
        }

        exchange.r(response)

        val responseBuilder = if (forWebSocket && statusCode == 101) {
            // Protocol upgrade for a web socket: the body is not read from the exchange.
            response.v0().b(f_2.c).c()
        } else {
            response.v0().b(exchange.p(response)).c()
        }

        // The Connection header is checked on both I0() and h0(), each case-insensitively.
        if ("close".equals(responseBuilder.I0().i("Connection"), true)
            || "close".equals(responseBuilder.h0("Connection"), true)) {
            exchange.n()
        }

        // 204 and 205 must carry no body. An unknown length counts as -1 and passes.
        if ((statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_RESET)
            && (responseBuilder.s()?.h() ?: -1L) > 0L
        ) {
            throw ProtocolException(
                "HTTP " + statusCode + " had non-zero Content-Length: " + responseBuilder.s()?.h()
            )
        }

        return responseBuilder
    }

}
