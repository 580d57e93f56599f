/*
 * Produces the MACD signal line by averaging MACD values over candleCount candles with Ma, caching
 * the result per candle under a key built from the three counts and the source expression.
 */
package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * MACD Signal.
 */
class MacdSignal(
    private val shortCandleCount: Int = 12,
    private val longCandleCount: Int = 26,
    private val candleCount: Int = 9,
    private val emaExpression: Expression<BigDecimal> = Close(),
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {

    /**
     * Cache key holds the class name, the three counts and the ema expression's string form.
     */
    private val name = "${this.javaClass.simpleName}:$shortCandleCount:$longCandleCount:$candleCount:${this.emaExpression}"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex
        if (!context.candleDatas[index].data.has(name)) {
            val macd = Macd(this.shortCandleCount, this.longCandleCount, this.emaExpression)
            macd.evaluate(context, index)
            // Ma evaluates the Macd at index through index + candleCount - 1, and each MACD value
            // is cached on its own candle; the default count of 9 spans nine candles.
            val signal = Ma(this.candleCount, macd).evaluate(context, index)
            context.candleDatas[index].data.addProperty(name, signal)
        }
        return context.candleDatas[index].data.getAsJsonPrimitive(this.name).asBigDecimal.scaledBigDecimal()
    }
}
