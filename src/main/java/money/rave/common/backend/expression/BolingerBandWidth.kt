/*
 * Computes Bolinger band width and caches it in the candle's JSON data under a key of class name,
 * count and factor. The width is upper minus lower, divided by the moving average of closes over
 * candleCount candles. The index is candleIndex shifted by defaultCandleIndex, and repeat calls
 * for a candle read the stored value.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class BolingerBandWidth(
    private val candleCount: Int = 20,
    private val multiplyFactor: BigDecimal = 2.scaledBigDecimal(),
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    private val name = "${javaClass.simpleName}:$candleCount:$multiplyFactor"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex

        if (!context.candleDatas[index].data.has(this.name)) {
            val upper = UpperBolingerBand(candleCount, multiplyFactor).evaluate(context, index)
            val lower = LowerBolingerBand(candleCount, multiplyFactor).evaluate(context, index)
            val ma = Ma(candleCount, Close()).evaluate(context, index)

            // Upper 110, lower 90 and a moving average of 100 give 20/100 = 0.2.
            context.candleDatas[index].data.addProperty(this.name, upper.subtract(lower).divide(ma, RoundingMode.HALF_EVEN).scaledBigDecimal())
        }

        return context.candleDatas[index].data.getAsJsonPrimitive(this.name).asBigDecimal
    }
}
