package giphy

import java.util.concurrent.TimeUnit
import mp.c0_2
import uq.t_2
import vq.a_2

object GiphyNetwork {
    const val baseUrl = "https://api.giphy.com/"
    const val pageLimit = 20

    const val timeoutSeconds = 30L
    /**
     * The same 30-second limit is passed to three separate timeout settings.
     */
    val httpClient = c0_2.a_2()
        .k(timeoutSeconds, TimeUnit.SECONDS)
        .j0(timeoutSeconds, TimeUnit.SECONDS)
        .R0(timeoutSeconds, TimeUnit.SECONDS)

    val retrofit: t_2 = t_2.b_2()
        .c(baseUrl)
        .b(a_2.f())
        .j(httpClient.f())
        .f()
}
