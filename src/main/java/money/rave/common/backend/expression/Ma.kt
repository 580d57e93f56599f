/*
 * Averages a child expression over candleCount candles and caches the average in the JSON data of
 * the window's first candle, keyed by its own name.
 */
package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * Moving average.
 */
class Ma(
    private val candleCount: Int,
    private val expression: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {

    /**
     * Cache key holds the class name, candleCount and the expression's string form.
     */
    private val name = "${this.javaClass.simpleName}:$candleCount:${this.expression}"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex
        if (!context.candleDatas[index].data.has(name)) {
            // Sums positions index through index + candleCount - 1; values 10, 11 and 12 with a
            // count of 3 give 33, then 11.
            val sum = (0 until this.candleCount).fold(BigDecimal.ZERO) { acc, i ->
                acc + this.expression.evaluate(context, index + i)
            }
            val ma = sum.div(this.candleCount.scaledBigDecimal())
            context.candleDatas[index].data.addProperty(this.name, ma)
        }
        // Fresh and cached results both come back through the same rescaling.
        return context.candleDatas[index].data.getAsJsonPrimitive(this.name).asBigDecimal.scaledBigDecimal()
    }
}
