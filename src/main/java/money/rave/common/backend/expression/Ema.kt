/*
 * Computes an exponential moving average of an expression over candleCount candles and caches it
 * per candle in JSON data. On a miss it takes the cached value at index + 1 as the previous EMA.
 * If that value is absent, it seeds with Ma over the window; otherwise it blends the current value
 * with the previous EMA using k. The entry at index + 1 must already be cached, or a fresh seed is
 * used.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class Ema(
    private val candleCount: Int,
    private val expression: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    private val name = "${javaClass.simpleName}:$candleCount:$expression"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex

        if (!context.candleDatas[index].data.has(name)) {
            // candleCount 9 gives k = 2/10 = 0.2.
            val k = 2.scaledBigDecimal().divide((candleCount + 1).scaledBigDecimal(), RoundingMode.HALF_EVEN)

            val prevEma = context.candleDatas[index + 1].data.get(name)?.asBigDecimal
            val result = when {
                // Seed is the Ma of the window at index; with k 0.2, value 110 and prevEma 100, the
                // next step gives 102.
                prevEma == null -> Ma(candleCount, expression).evaluate(context, index)
                else -> (k.multiply(expression.evaluate(context, index)))
                    .add((1.scaledBigDecimal().subtract(k)).multiply(prevEma))
            }

            // Stored truncated to six decimal places, then rescaled on read.
            context.candleDatas[index].data.addProperty(name, result.setScale(6, RoundingMode.DOWN))
        }

        return context.candleDatas[index].data.getAsJsonPrimitive(name).asBigDecimal.scaledBigDecimal()
    }
}
