/*
 * Reads a candle's opening price at the given index shifted by defaultCandleIndex, with no
 * caching.
 */
package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * Container of open of candle.
 */
class Open(private val defaultCandleIndex: Int = 0) : Expression<BigDecimal> {

    private val name = this.javaClass.simpleName

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // The !! throws NullPointerException when the candle has no open value.
        return context.candleDatas[this.defaultCandleIndex + candleIndex].candle.open!!.scaledBigDecimal()
    }
}
