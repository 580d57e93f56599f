/*
 * Exercises the helpers from the calling side: map and object conversion to query strings, a JSON
 * round trip of a zoned time, scaling text and doubles to BigDecimal, stepped date ranges, and min
 * and max by instant. Each test builds its inputs inline and compares them with literal
 * expectations, so no state passes between tests.
 */
package money.rave.common.backend

import java.math.BigDecimal
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import money.rave.common.backend.date.UTC
import money.rave.common.backend.date.atUtc
import money.rave.common.backend.date.max
import money.rave.common.backend.date.min
import money.rave.common.backend.date.rangeTo
import money.rave.common.backend.date.until
import money.rave.common.backend.entity.candle.Tick
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.entity.ticker.TickerId
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.enumeration.QuoteAsset
import money.rave.common.backend.enumeration.TickerState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class HelpersTest {
    /**
     * A flat object whose two fields should map one-to-one onto query parameters, in declaration
     * order.
     */
    data class Query(val symbol: String, val limit: Int)

    data class Nested(val symbol: String, val query: Query)

    @Test
    fun `query strings from a map and from an object`() {
        /**
         * Pairs are joined as key=value with & in the map's own order.
         */
        assertEquals("symbol=BTCUSDT&limit=5", mapOf("symbol" to "BTCUSDT", "limit" to "5").toQueryString())
        /**
         * An object gives the same text as the map, with its fields in declaration order and the
         * Int written as plain digits.
         */
        assertEquals("symbol=BTCUSDT&limit=5", Query("BTCUSDT", 5).toQueryString())
        assertEquals(mapOf("symbol" to "BTCUSDT", "limit" to "5"), Query("BTCUSDT", 5).toQueryParameters())
        /**
         * A field that is itself an object makes both conversions throw
         * UnsupportedOperationException instead of flattening it.
         */
        assertThrows<UnsupportedOperationException> { Nested("BTCUSDT", Query("BTCUSDT", 5)).toQueryString() }
        assertThrows<UnsupportedOperationException> { Nested("BTCUSDT", Query("BTCUSDT", 5)).toQueryParameters() }
    }

    @Test
    fun `a tick goes to JSON and back with its times`() {
        val ticker = Ticker(TickerId("BTCUSDT", Market.BINANCE_SPOT), 8, "BTCUSDT", TickerState.TRADING, "BTC", QuoteAsset.USDT)
        // Six million nanoseconds is 6 milliseconds, which must survive as .006 in the text.
        val tradedAt = ZonedDateTime.of(2024, 1, 2, 3, 4, 5, 6_000_000, ZoneId.of("Asia/Seoul"))
        // The two times differ only in zone, so a writer that turned every time into UTC would
        // fail the check below.
        val tick = Tick(7L, ticker, BigDecimal("123.45000000"), tradedAt, tradedAt.withZoneSameInstant(UTC))

        val json = tick.toJson()

        // The time keeps its offset and region name in the JSON instead of being converted.
        assertTrue(json.contains("2024-01-02T03:04:05.006+09:00[Asia/Seoul]"), json)
        // ZonedDateTime equality compares the zone as well as the instant, so this holds only if
        // both zones survive the read.
        assertEquals(tick, json.fromJson<Tick>())
        assertEquals(tick, json.fromJson(refClass = Tick::class.java))
    }

    @Test
    fun `scaledBigDecimal truncates toward zero`() {
        // The default scale is 8, and the ninth digit is dropped, not rounded up.
        assertEquals(BigDecimal("1.12345678"), "1.123456789".scaledBigDecimal())
        // Truncation goes toward zero for negatives too; rounding down would give -2.00000000.
        assertEquals(BigDecimal("-1.99999999"), "-1.999999999".scaledBigDecimal())
        // A Double still comes out at scale 8, with no binary noise in the first eight places.
        assertEquals(BigDecimal("0.10000000"), 0.1.scaledBigDecimal())
        assertEquals(BigDecimal("2.50"), 2.5.scaledBigDecimal(2))
    }

    @Test
    fun `date ranges step through their times`() {
        val start = LocalDateTime.of(2024, 1, 1, 0, 0).atUtc()
        val hour = Duration.ofHours(1)

        assertEquals(UTC, start.zone)
        // rangeTo includes its end, so 0 to 3 hours gives four times.
        assertEquals((0L..3L).map { start.plusHours(it) }, start.rangeTo(start.plusHours(3), hour).toList())
        // until stops before its end, giving three.
        assertEquals((0L..2L).map { start.plusHours(it) }, start.until(start.plusHours(3), hour).toList())
        // An end 150 minutes out, which is not on a step, still yields only the whole steps 0, 1
        // and 2.
        assertEquals((0L..2L).map { start.plusHours(it) }, start.until(start.plusMinutes(150), hour).toList())
        // To 90 minutes, rangeTo yields 0 and 1 hour and never steps past the end.
        assertEquals(listOf(start, start.plusHours(1)), start.rangeTo(start.plusMinutes(90), hour).toList())
        // diff counts whole steps: 150 minutes over 60 gives 2.
        assertEquals(2, start.rangeTo(start.plusMinutes(150), hour).diff)

        val range = start.rangeTo(start.plusHours(3), hour)
        // Containment checks the bounds, not the steps; 90 minutes lies between two steps and is
        // still inside.
        assertTrue(start.plusMinutes(90) in range)
        assertTrue(start.plusHours(3) in range)
        assertFalse(start.plusHours(4) in range)
    }

    @Test
    fun `min and max compare instants across zones`() {
        val start = LocalDateTime.of(2024, 1, 1, 0, 0).atUtc()
        // 08:00 in Seoul is 23:00 UTC the day before, earlier than start despite its larger hour.
        val seoul = LocalDateTime.of(2024, 1, 1, 8, 0).atZone(ZoneId.of("Asia/Seoul"))

        // min and max compare instants, so the Seoul time wins min from either side.
        assertSame(seoul, start.min(seoul))
        assertSame(seoul, seoul.min(start))
        assertSame(start, start.max(seoul))
        assertSame(start, seoul.max(start))

        val sameInstant = start.withZoneSameInstant(ZoneId.of("Asia/Seoul"))
        // On a tie, both min and max return their argument, whichever side the UTC time is on.
        assertSame(sameInstant, start.min(sameInstant))
        assertSame(start, sameInstant.max(start))
    }
}
