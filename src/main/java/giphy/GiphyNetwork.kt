/*
 * Builds one shared Retrofit instance that parses JSON with Gson and uses an OkHttp client with
 * the same timeout for connect, read and write; the base URL is read once, when the object is
 * first loaded.
 */
package giphy

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GiphyNetwork {
    /**
     * The setting (system property) giphy.baseUrl points it at another server, such as the local
     * stand-in giphyapi.GiphyStandInServer.
     */
    val baseUrl: String = System.getProperty("giphy.baseUrl") ?: "https://api.giphy.com/"
    const val pageLimit = 20

    const val timeoutSeconds = 30L
    /**
     * This holds the builder, not a client; build() runs once when retrofit is created, so later
     * changes to this builder don't reach that client.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient.build())
        .build()
}
