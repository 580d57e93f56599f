/*
 * Reads a candle's low price, and prints as its class name and fixed offset for cache keys.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import money.rave.common.backend.scaledBigDecimal

class Low(
    private val defaultCandleIndex: Int = 0,
) : Expression<BigDecimal> {
    private val name = this::class.java.simpleName

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // Offset 1 at candleIndex 4 reads candle 5; a null low throws.
        return context.candleDatas[defaultCandleIndex + candleIndex].candle.low!!.scaledBigDecimal()
    }
}
