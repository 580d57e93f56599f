/*
 * Reads the close of the candle at candleIndex plus defaultCandleIndex and rescales it. The close
 * is non-null-asserted, so a candle without a close throws.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

import money.rave.common.backend.scaledBigDecimal

class Close(private val defaultCandleIndex: Int = 0) : Expression<BigDecimal> {
    private val name = javaClass.simpleName

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal = context.candleDatas[defaultCandleIndex + candleIndex].candle.close!!.scaledBigDecimal()
}
