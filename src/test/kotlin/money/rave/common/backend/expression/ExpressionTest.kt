/*
 * Evaluates indicator, comparison, logic, arithmetic and position expressions over six hourly
 * candles built by context. evaluate takes a context and a candle index, where 0 is the newest
 * candle and larger numbers go back in time. An expression's own index argument shifts further
 * back from there. The context also caches indicator values, so some tests need a fresh context,
 * and the index at which an Ema-based expression is first evaluated decides where it seeds.
 * Expected values carry the scale the expression returns, because assertValue uses BigDecimal
 * equality.
 */
package money.rave.common.backend.expression

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.ZonedDateTime
import money.rave.common.backend.InvalidParameterException
import money.rave.common.backend.date.UTC
import money.rave.common.backend.entity.candle.Candle
import money.rave.common.backend.entity.candle.CandleId
import money.rave.common.backend.entity.order.Order
import money.rave.common.backend.entity.order.OrderExecution
import money.rave.common.backend.entity.rule.Rule
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.entity.ticker.TickerId
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.enumeration.OrderState
import money.rave.common.backend.enumeration.OrderType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ExpressionTest {
    private val ticker = Ticker(TickerId("BTCUSDT", Market.BINANCE_SPOT))
    private val time = ZonedDateTime.of(2024, 1, 1, 0, 0, 0, 0, UTC)

    /**
     * Closes newest first: 14, 12, 13, 8, 9, 10; each candle opens 1 below, peaks 2 above and
     * bottoms 3 below its close.
     */
    private fun context(openPositionOrder: Order? = null): EvaluationContext {
        val candleDatas = listOf(14, 12, 13, 8, 9, 10).mapIndexed { i, close ->
            val startAt = time.minusHours(i.toLong())
            val candle = Candle(
                CandleId(ticker, startAt, startAt.plusHours(1)),
                high = BigDecimal(close + 2), low = BigDecimal(close - 3),
                open = BigDecimal(close - 1), close = BigDecimal(close), createdAt = startAt
            )
            // Each candle is paired with an empty JsonObject.
            EvaluationContext.CandleData(candle, JsonObject())
        }
        // The optional order becomes the open position that the position expressions read.
        return EvaluationContext(candleDatas, openPositionOrder)
    }

    /**
     * A fixed number that keeps the scale of its text.
     */
    private fun number(value: String) = Literal(BigDecimal(value))

    /**
     * BigDecimal equals compares scale too, so the expected text must carry the returned scale,
     * such as 14.00000000 rather than 14.
     */
    private fun assertValue(expected: String, expression: Expression<BigDecimal>, context: EvaluationContext, index: Int = 0) =
        assertEquals(BigDecimal(expected), expression.evaluate(context, index))

    @Test
    fun `candle prices with a default candle index`() {
        val context = context()
        // Prices come back at scale 8.
        assertValue("14.00000000", Close(), context)
        // Close(1) evaluated at index 0 reads candle 1, whose close is 12.
        assertValue("12.00000000", Close(1), context)
        // The offsets add up: Open(1) at index 1 reads candle 2, whose open is 13 - 1 = 12.
        assertValue("12.00000000", Open(1), context, 1)
        // Candle 2 closes at 13, so its high is 15.
        assertValue("15.00000000", High(2), context)
        // Candle 1 closes at 12, so its low is 9.
        assertValue("9.00000000", Low(1), context)
    }

    @Test
    fun `moving averages`() {
        val context = context()
        // (14 + 12 + 13) / 3
        assertValue("13.00000000", Ma(3, Close()), context)
        // Seeded with the Ma of the window at index 1: (12 + 13 + 8) / 3 = 11.
        val ema = Ema(3, Close())
        // Evaluating at index 1 first makes that index the seed, and the call at index 0 below
        // builds on it; swapping the two calls would seed at index 0 instead.
        assertValue("11.00000000", ema, context, 1)
        // k = 2 / (3 + 1) = 0.5: 0.5 * 14 + 0.5 * 11.
        assertValue("12.50000000", ema, context)
    }

    @Test
    fun `macd and its signal`() {
        val context = context()
        // Seeds at index 1: Ema(2) = (12 + 13) / 2 = 12.5, Ema(3) = 11.
        assertValue("1.50000000", Macd(2, 3), context, 1)
        // Ema(2) = 2/3 * 14 + 1/3 * 12.5 = 13.5, Ema(3) = 0.5 * 14 + 0.5 * 11 = 12.5.
        assertValue("1.00000000", Macd(2, 3), context)

        // A fresh context, because the one above already cached Ema values at indexes 0 and 1.
        val signalContext = context()
        // Macd at 0 seeds both Emas with Ma(2) = Ma(3) = 13, so 0; Macd at 1 is 1.5; their Ma(2).
        assertValue("0.75000000", MacdSignal(2, 3, 2), signalContext)
    }

    @Test
    fun `bollinger bands, envelopes and the stochastic`() {
        val context = context()
        // Closes 14 and 12: average 13, population deviation 1, factor 2.
        assertValue("15.00000000", UpperBolingerBand(2), context)
        // 13 minus twice the deviation of 1.
        assertValue("11.00000000", LowerBolingerBand(2), context)
        // (15 - 11) / 13
        assertValue("0.30769231", BolingerBandWidth(2), context)
        // (14 - 11) / (15 - 11)
        assertValue("0.75000000", BolingerBandPercent(2), context)
        // Ma(3) = 13, times 1.1 and 0.9.
        assertValue("14.30000000", UpperEnvelope(3, BigDecimal("0.1"), Close()), context)
        // 13 * 0.9.
        assertValue("11.70000000", LowerEnvelope(3, BigDecimal("0.1"), Close()), context)
        // At index 1 the window holds 12, 13, 8: (12 - 8) / (13 - 8).
        assertValue("0.80000000", StochasticFastK(3, Close()), context, 1)
        // The lowest close among candles 1 to 3 (12, 13, 8).
        assertValue("8.00000000", Min(Close(), 3), context, 1)
        // Offset 1 moves the window to candles 1 to 3, whose highest close is 13.
        assertValue("13.00000000", Max(Close(), 3, 1), context)
        // A window of one candle is flat: its high equals its low and its bands meet.
        assertValue("0E-8", StochasticFastK(1, Close()), context)
        // Zero comes back at scale 8, which is written 0E-8.
        assertValue("0E-8", BolingerBandPercent(1), context)
    }

    /**
     * One context serves the whole test, so any value after the first may come from a cache. Each
     * pair checks that an argument which changes the value also keeps its cached entries apart.
     */
    @Test
    fun `cached indicators keep apart the arguments that change their value`() {
        val context = context()
        assertValue("13.00000000", Ma(3, Close()), context)
        // The opens 13, 11 and 12 average 12, not the 13 cached for Close.
        assertValue("12.00000000", Ma(3, Open()), context)

        // Caches the Macd at indexes 0 and 1, along with its Ema values.
        assertValue("0.75000000", MacdSignal(2, 3, 2), context)
        // Ma(1) of the Macd at index 0, which the signal above cached as 0.
        assertValue("0.00000000", MacdSignal(2, 3, 1), context)
        // The signal's Ma(2) of Macd does not stand for a rule's Ma(2) of Close.
        assertValue("13.00000000", Ma(2, Close()), context)

        assertValue("14.30000000", UpperEnvelope(3, BigDecimal("0.1"), Close()), context)
        // 12 * 1.1, from the average of the opens.
        assertValue("13.20000000", UpperEnvelope(3, BigDecimal("0.1"), Open()), context)
        assertValue("11.70000000", LowerEnvelope(3, BigDecimal("0.1"), Close()), context)
        // 12 * 0.9.
        assertValue("10.80000000", LowerEnvelope(3, BigDecimal("0.1"), Open()), context)

        // Each Ema seeds with its Ma(2): (13 + 12.5) / 2, (13 + 11) / 2 and (12 + 13) / 2.
        assertValue("12.75000000", Ema(2, Ma(2, Close())), context)
        assertValue("12.00000000", Ema(2, Ma(3, Close())), context)
        assertValue("12.50000000", Ema(2, Close(1)), context)
    }

    @Test
    fun `comparisons ignore the scale`() {
        val context = context()
        // Close is 14.00000000 and the literal is 14 at scale 0, yet they compare equal.
        assertTrue(Equal(Close(), number("14")).evaluate(context, 0))
        assertFalse(NotEqual(Close(), number("14")).evaluate(context, 0))
        assertTrue(NotEqual(Close(), number("13")).evaluate(context, 0))
        assertTrue(GreaterThan(Close(), number("13")).evaluate(context, 0))
        assertFalse(GreaterThan(Close(), number("14")).evaluate(context, 0))
        assertTrue(GreaterThanEqual(Close(), number("14")).evaluate(context, 0))
        assertTrue(LessThan(Close(), number("15")).evaluate(context, 0))
        assertFalse(LessThan(Close(), number("14")).evaluate(context, 0))
        assertTrue(LessThanEqual(Close(), number("14")).evaluate(context, 0))
    }

    @Test
    fun `logic and arithmetic`() {
        val context = context()
        val isHigh = GreaterThan(Close(), number("13"))
        val isLow = LessThan(Close(), number("13"))
        assertFalse(And(listOf(isHigh, isLow)).evaluate(context, 0))
        // Offset 1 moves the check to candle 1, where 12 < 13.
        assertTrue(And(listOf(isLow), 1).evaluate(context, 0))
        assertTrue(Or(listOf(isLow, isHigh)).evaluate(context, 0))
        // At candle 1, 12 > 13 is false.
        assertFalse(Or(listOf(isHigh), 1).evaluate(context, 0))
        assertTrue(Not(isLow).evaluate(context, 0))
        // Only the chosen branch is evaluated: Close(100) lies past the last candle.
        assertValue("1", If(isHigh, number("1"), Close(100)), context)
        assertValue("2", If(isLow, Close(100), number("2")), context)
        // Close 14 and open 13 are 1 apart.
        assertTrue(In(BigDecimal("2"), listOf(Close(), Open())).evaluate(context, 0))
        // A width of 1 does not hold a spread of 1, so the spread must be strictly smaller than
        // the width.
        assertFalse(In(BigDecimal("1"), listOf(Close(), Open())).evaluate(context, 0))

        assertValue("15.00000000", Plus(listOf(Close(), number("1"))), context)
        // The offset applies to the operands: 12 + 1.
        assertValue("13.00000000", Plus(listOf(Close(), number("1")), 1), context)
        // Subtracts from left to right: 14 - 1 - 3.
        assertValue("10.00000000", Minus(listOf(Close(), number("1"), number("3"))), context)
        assertValue("7.00000000", Multiply(listOf(Close(), number("0.5"))), context)
        // 1 - 14 = -13, made positive.
        assertValue("13.00000000", Absolute(Minus(listOf(number("1"), Close()))), context)
    }

    @Test
    fun `values of the open position`() {
        val executions = mutableListOf<OrderExecution>()
        // Base volume is null, with a quote of 100 at a price of 10.
        val order = Order(
            1, OrderType.OPEN_POSITION, null, ticker, Rule(), null, BigDecimal("100"), BigDecimal("10"),
            listOf(), executions, OrderState.ORDERED, time
        )
        // Together the two executions buy 10 base for 100 quote, and the position values below use
        // these totals.
        executions += OrderExecution(1, order, OrderExecution.State.DONE, BigDecimal("4"), BigDecimal("40"), null, time)
        executions += OrderExecution(2, order, OrderExecution.State.DONE, BigDecimal("6"), BigDecimal("60"), null, time)
        val context = context(order)

        // 10 units bought for 100, now worth 10 * 14.
        assertValue("1.40000000", ProfitRate(Close()), context)
        // With offset 1 the close is 12: 10 * 12 / 100.
        assertValue("1.20000000", ProfitRate(Close(), 1), context)
        // The quote spent by the executions.
        assertValue("100.00000000", Value(), context)
        // The base bought by the executions.
        assertValue("10.00000000", Volume(), context)

        val noPosition = context()
        // With no open position, ProfitRate is a plain 0, while Value and Volume are zero at scale
        // 8.
        assertValue("0", ProfitRate(Close()), noPosition)
        assertValue("0E-8", Value(), noPosition)
        assertValue("0E-8", Volume(), noPosition)

        val closeOrder = Order(
            2, OrderType.CLOSE_POSITION, null, ticker, Rule(), BigDecimal("1"), null, BigDecimal("10"),
            listOf(), listOf(), OrderState.ORDERED, time
        )
        // Only an opening order is accepted as the open position; a closing one makes the context
        // constructor throw.
        assertThrows<InvalidParameterException> { context(closeOrder) }
    }
}
