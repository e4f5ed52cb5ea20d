package net.telmelor

import http.RealInterceptorChain
import java.io.IOException
import okhttp.Interceptor
import okhttp.Response

object ExchangeInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // initExchange and copy exist only on RealInterceptorChain; any other chain type throws
        // ClassCastException.
        val chain = chain as RealInterceptorChain
        // Open the exchange for this call before handing the request on
        val exchange = chain.call.initExchange(chain)
        return chain.copy(exchange = exchange).proceed(chain.request)
    }
}
