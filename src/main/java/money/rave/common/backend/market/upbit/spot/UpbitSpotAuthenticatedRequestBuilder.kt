/*
 * Builds Upbit spot requests that send JSON headers and, when query parameters are present, a
 * Bearer JWT tied to the query string. getAuthorizationToken hashes that exact string with
 * SHA-512, and build puts the token in the Authorization header.
 */
package money.rave.common.backend.market.upbit.spot

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm

import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID

import money.rave.common.backend.client.AuthenticatedRequestBuilder
import money.rave.common.backend.http.HttpMethod
import money.rave.common.backend.toQueryString

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class UpbitSpotAuthenticatedRequestBuilder(private val secretKey: String, private val accessKey: String): AuthenticatedRequestBuilder {
    override fun build(
        requestBuilder: Request.Builder,
        url: String,
        method: HttpMethod,
        queryParameters: Map<String, String>?,
        body: String?
    ): Request {
        // The same serialized string goes into both the URL and the hash, so the two always match.
        val queryParameter = queryParameters?.toQueryString()
        val fullUrl = if (queryParameter == null) url else "$url?$queryParameter"
        val request = Request.Builder()
            .url(fullUrl)
            .method(method.name, body?.toRequestBody())
            .header("Accept", "application/json")
            .header("Content-Type", "application/json; charset=utf-8")
        // Requests without query parameters carry no Authorization header, and a body on its own
        // is never hashed.
        if (queryParameter != null) {
            request.header(
                "Authorization",
                getAuthorizationToken(queryParameter)
            )
        }
        return request.build()
    }

    // JWT signed with the secret key, carrying the SHA-512 hash of the query string
    private fun getAuthorizationToken(queryString: String): String {
        val md = MessageDigest.getInstance("SHA-512")
        md.update(queryString.toByteArray(charset("utf8")))
        // Pads to 128 hex digits because SHA-512 gives 64 bytes; a digest that starts with a zero
        // byte would otherwise print as only 126 digits.
        val queryHash = String.format("%0128x", BigInteger(1, md.digest()))
        val algorithm = Algorithm.HMAC256(secretKey)
        val jwtToken = JWT.create()
            .withClaim("access_key", accessKey)
            .withClaim("nonce", UUID.randomUUID().toString())
            .withClaim("query_hash", queryHash)
            .withClaim("query_hash_alg", "SHA512")
            .sign(algorithm)
        return "Bearer $jwtToken"
    }
}
