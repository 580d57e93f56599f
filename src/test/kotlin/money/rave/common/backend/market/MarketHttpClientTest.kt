/*
 * Checks the requests that each AuthenticatedRequestBuilder produces through MarketHttpClient:
 * where the signature goes, which header carries the key, and how an error answer surfaces. Each
 * test queues canned answers on the server and sends through the client. It then takes the
 * recorded request and recomputes the expected signature or token itself with the JDK or the JWT
 * library. JUnit creates a new instance for each test, so each test gets its own started server,
 * which is shut down after it.
 */
package money.rave.common.backend.market

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import money.rave.common.backend.FailureHttpRequestException
import money.rave.common.backend.client.AuthenticatedRequestBuilder
import money.rave.common.backend.client.http.HttpClient
import money.rave.common.backend.http.HttpMethod
import money.rave.common.backend.market.binance.future.BinanceFutureAuthenticatedRequestBuilder
import money.rave.common.backend.market.binance.spot.BinanceSpotAuthenticatedRequestBuilder
import money.rave.common.backend.market.upbit.spot.UpbitSpotAuthenticatedRequestBuilder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Sends the signed requests to a MockWebServer on loopback, never to an exchange.
 */
class MarketHttpClientTest {
    private val server = MockWebServer().apply { start() }
    /**
     * No trailing slash, so paths that start with / join onto it cleanly.
     */
    private val baseUrl = server.url("").toString().removeSuffix("/")
    private val apiKey = "api-key"
    private val secretKey = "secret-key"
    /**
     * linkedMapOf keeps insertion order, so the query that is sent matches queryString exactly.
     */
    private val query = linkedMapOf("symbol" to "BTCUSDT", "timestamp" to "1700000000000")
    private val queryString = "symbol=BTCUSDT&timestamp=1700000000000"

    @AfterEach
    fun stop() = server.shutdown()

    private fun client(builder: AuthenticatedRequestBuilder): HttpClient = MarketHttpClient(baseUrl, builder)

    /**
     * Lowercase hex, two digits per byte.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    /**
     * Recomputes the HMAC-SHA256 of data with secretKey, independently of the builders.
     */
    private fun hmacSha256(data: String) = hex(
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secretKey.toByteArray(), "HmacSHA256")) }
            .doFinal(data.toByteArray())
    )

    @Test
    fun `binance spot signs the query string`() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"orderId":1}"""))

        // The spot builder takes the secret key first.
        val body = client(BinanceSpotAuthenticatedRequestBuilder(secretKey, apiKey)).get("/api/v3/order", query)

        val request = server.takeRequest()
        assertEquals("""{"orderId":1}""", body)
        assertEquals("GET", request.method)
        // The signature is the HMAC of the exact query string, appended as the last parameter.
        assertEquals("/api/v3/order?$queryString&signature=${hmacSha256(queryString)}", request.path)
        assertEquals(apiKey, request.getHeader("X-MBX-APIKEY"))
    }

    @Test
    fun `binance futures signs the form body`() = runBlocking {
        server.enqueue(MockResponse().setBody("ok"))
        val form = "symbol=BTCUSDT&side=BUY&quantity=1"

        // The futures builder takes the API key first, unlike the spot one.
        val body = client(BinanceFutureAuthenticatedRequestBuilder(apiKey, secretKey)).post("/fapi/v1/order", form, null)

        val request = server.takeRequest()
        assertEquals("ok", body)
        assertEquals("POST", request.method)
        // Nothing is added to the path when the query is null.
        assertEquals("/fapi/v1/order", request.path)
        // Here the signature goes at the end of the form body and is computed over the body text.
        assertEquals("$form&signature=${hmacSha256(form)}", request.body.readUtf8())
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/x-www-form-urlencoded"))
        assertEquals(apiKey, request.getHeader("X-MBX-APIKEY"))
    }

    @Test
    fun `upbit sends a token that carries the query hash`() = runBlocking {
        // Two answers, one for each call below.
        server.enqueue(MockResponse().setBody("[]"))
        server.enqueue(MockResponse().setBody("[]"))
        val client = client(UpbitSpotAuthenticatedRequestBuilder(secretKey, apiKey))

        assertEquals("[]", client.get("/v1/orders", query))
        val request = server.takeRequest()
        assertEquals("/v1/orders?$queryString", request.path)
        val authorization = request.getHeader("Authorization")!!
        assertTrue(authorization.startsWith("Bearer "))
        // verify fails unless the token is HS256-signed with the secret key.
        val token = JWT.require(Algorithm.HMAC256(secretKey)).build().verify(authorization.removePrefix("Bearer "))
        assertEquals(apiKey, token.getClaim("access_key").asString())
        assertNotNull(token.getClaim("nonce").asString())
        // query_hash is the lowercase hex SHA-512 of the query string as sent.
        assertEquals(hex(MessageDigest.getInstance("SHA-512").digest(queryString.toByteArray())), token.getClaim("query_hash").asString())
        assertEquals("SHA512", token.getClaim("query_hash_alg").asString())

        // With no query parameters, the request goes out without a token.
        client.get("/v1/market/all", null)
        assertNull(server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun `an error answer throws with the request and the error body`() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"code":-1102}"""))

        // If the call does not throw this exception type, the cast fails the test.
        val failure = runCatching {
            client(BinanceSpotAuthenticatedRequestBuilder(secretKey, apiKey)).get("/api/v3/order", query)
        }.exceptionOrNull() as FailureHttpRequestException

        // The URL in the exception is the base plus the path, with the query held separately.
        assertEquals("$baseUrl/api/v3/order", failure.url)
        assertEquals(HttpMethod.GET, failure.method)
        assertEquals(query, failure.queryParameters)
        // The exception's message is the error body as sent.
        assertEquals("""{"code":-1102}""", failure.message)
    }
}
