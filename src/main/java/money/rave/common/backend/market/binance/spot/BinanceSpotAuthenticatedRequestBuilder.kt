/*
 * Signs Binance spot requests the same way as the futures builder: a hex HMAC-SHA256 over the
 * query string and over the form body, each appended as a signature field, plus the API key
 * header. Its constructor takes the secret key before the API key.
 */
package money.rave.common.backend.market.binance.spot

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import money.rave.common.backend.client.AuthenticatedRequestBuilder
import money.rave.common.backend.http.HttpMethod
import money.rave.common.backend.http.MediaType
import money.rave.common.backend.toQueryString

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.apache.commons.codec.binary.Hex

class BinanceSpotAuthenticatedRequestBuilder(private val secretKey: String, private val apiKey: String) : AuthenticatedRequestBuilder {
    override fun build(
        requestBuilder: Request.Builder,
        url: String,
        method: HttpMethod,
        queryParameters: Map<String, String>?,
        body: String?
    ): Request {
        // The signature covers exactly the serialized pairs that come before it in the final URL,
        // because plus keeps the map's order and appends signature as the last key.
        val urlWithAuthorizationInfo = if (queryParameters == null) url else {
            val originalQueryParameter = queryParameters.toQueryString()
            val signature = createSignature(originalQueryParameter, secretKey)
            val authenticatedQueryParameter = (queryParameters + ("signature" to signature)).toQueryString()
            "$url?$authenticatedQueryParameter"
        }
        val bodyWithAuthorizationInfo = body?.let {
            val signature = createSignature(body, secretKey)
            "$body&signature=$signature".toRequestBody(MediaType.APPLICATION_X_WWW_FORM_URLENCODED.toOkHttpMediaType())
        }
        // The API key header is set even when neither the query nor the body is signed.
        return requestBuilder
            .url(urlWithAuthorizationInfo)
            .method(method.name, bodyWithAuthorizationInfo)
            .header("X-MBX-APIKEY", apiKey)
            .build()
    }

    // Hex-encoded HMAC-SHA256 of the data, keyed with the secret key
    private fun createSignature(data: String, key: String): String {

        // A new Mac on each call keeps createSignature free of shared state, and its result is 64
        // lowercase hex characters.
        val sha256Hmac = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA256")
        sha256Hmac.init(secretKey)

        return Hex.encodeHexString(sha256Hmac.doFinal(data.toByteArray()))
    }
}
