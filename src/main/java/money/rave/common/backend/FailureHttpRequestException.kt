/*
 * Unchecked exception that carries the URL, method, query parameters and body of a failed HTTP
 * request.
 */
package money.rave.common.backend

import money.rave.common.backend.http.HttpMethod

class FailureHttpRequestException(
        val url: String,
        val method: HttpMethod,
    val queryParameters: Map<String, String>? = null,
    val requestBody: String? = null,

    message: String? = null,
) : RuntimeException(message)
