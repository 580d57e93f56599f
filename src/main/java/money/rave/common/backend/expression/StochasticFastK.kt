/*
 * Computes the fast stochastic %K of an expression: where the expression's value at a candle sits
 * between the lowest and highest values over candleCount candles, as found by Min and Max. The
 * result is computed once per candle and stored in that candle's JSON data. Later calls for the
 * same candle read the stored value back.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class StochasticFastK(
    private val candleCount: Int,
    private val expression: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    /**
     * Cache key that includes the expression's string form, so different inputs don't collide; it
     * omits the offset because newIndex already contains it.
     */
    private val name = "${javaClass.simpleName}:$candleCount:$expression"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val newIndex = defaultCandleIndex + candleIndex
        if (!context.candleDatas[newIndex].data.has(name)) {
            val close = expression.evaluate(context, newIndex)
            val low = Min(expression, candleCount).evaluate(context, newIndex)
            val high = Max(expression, candleCount).evaluate(context, newIndex)
            // Example: close 15 in a window with low 10 and high 20 gives 0.5; a flat window, whose
            // high equals its low, gives 0.
            val stochasticFastPercentK =
                if (high.compareTo(low) == 0) BigDecimal.ZERO.scaledBigDecimal()
                else (close - low).divide(high - low, RoundingMode.HALF_EVEN).scaledBigDecimal()
            context.candleDatas[newIndex].data.addProperty(name, stochasticFastPercentK)
        }

        return context.candleDatas[newIndex].data.getAsJsonPrimitive(name).asBigDecimal
    }
}
