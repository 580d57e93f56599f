/*
 * Reads a candle's high price, and prints as its class name and fixed offset for cache keys.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import money.rave.common.backend.scaledBigDecimal

class High(
    private val defaultCandleIndex: Int = 0,
) : Expression<BigDecimal> {
    override fun toString() = "${javaClass.simpleName}:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // Offset 2 at candleIndex 3 reads candle 5; a null high throws.
        return context.candleDatas[defaultCandleIndex + candleIndex].candle.high!!.scaledBigDecimal()
    }
}
