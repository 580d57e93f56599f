/*
 * Sends GET and POST calls to one market's base URL. An injected AuthenticatedRequestBuilder signs
 * each request before a private OkHttpClient executes it. Both public methods pass the joined URL
 * into request, which returns the response body text or throws on a non-success status.
 */
package money.rave.common.backend.market

import money.rave.common.backend.FailureHttpRequestException
import money.rave.common.backend.client.AuthenticatedRequestBuilder
import money.rave.common.backend.client.http.HttpClient
import money.rave.common.backend.http.HttpMethod
import okhttp3.OkHttpClient
import okhttp3.Request

class MarketHttpClient(
    private val baseUrl: String,
    private val authenticatedRequestBuilder: AuthenticatedRequestBuilder,
) : HttpClient {
    private val client = OkHttpClient()

    override suspend fun get(url: String, queryParameters: Map<String, String>?): String? =
        request(baseUrl + url, HttpMethod.GET, queryParameters, null)

    override suspend fun post(url: String, body: String, queryParameters: Map<String, String>?): String? =
        request(baseUrl + url, HttpMethod.POST, queryParameters, body)

    private fun request(url: String, httpMethod: HttpMethod, queryParameters: Map<String, String>?, body: String?): String? {
        val request = authenticatedRequestBuilder.build(Request.Builder(), url, httpMethod, queryParameters, body)
        val response = client.newCall(request).execute()
        // Any status outside 200..299 throws with the full URL, the query parameters and the error
        // body text, and the request body slot is left null.
        if (!response.isSuccessful) {
            throw FailureHttpRequestException(url, httpMethod, queryParameters, null, response.body?.string())
        }
        return response.body?.string()
    }
}
