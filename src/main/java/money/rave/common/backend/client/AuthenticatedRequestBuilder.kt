/*
 * Contract that turns an OkHttp Request.Builder plus URL, method, optional query parameters and
 * body into a finished Request.
 */
package money.rave.common.backend.client

import money.rave.common.backend.http.HttpMethod
import okhttp3.Request

interface AuthenticatedRequestBuilder {

    fun build(
            requestBuilder: Request.Builder,
            url: String,
            method: HttpMethod,
            queryParameters: Map<String, String>? = null,
            body: String? = null
    ): Request
}
