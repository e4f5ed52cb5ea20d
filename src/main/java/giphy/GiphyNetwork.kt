package giphy

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient as c0_2
import retrofit2.Retrofit as t_2
import retrofit2.converter.gson.GsonConverterFactory as a_2

object GiphyNetwork {
    /**
     * The setting (system property) giphy.baseUrl points it at another server, such as the local
     * stand-in giphyapi.GiphyStandInServer.
     */
    val baseUrl: String = System.getProperty("giphy.baseUrl") ?: "https://api.giphy.com/"
    const val pageLimit = 20

    const val timeoutSeconds = 30L
    /**
     * The same 30-second limit is passed to three separate timeout settings.
     */
    val httpClient = c0_2.Builder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)

    val retrofit: t_2 = t_2.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(a_2.create())
        .client(httpClient.build())
        .build()
}
