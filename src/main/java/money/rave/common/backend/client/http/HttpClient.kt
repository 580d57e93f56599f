package money.rave.common.backend.client.http

/**
 * Sends a request to url and returns the answer's body, or null when it has none.
 */
interface HttpClient {
    suspend fun get(url: String, queryParameters: Map<String, String>? = null): String?

    suspend fun post(url: String, body: String, queryParameters: Map<String, String>? = null): String?
}
