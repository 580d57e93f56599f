/*
 * Computes where the close lies between the lower and upper Bolinger bands for one candle, and
 * caches the result in that candle's JSON data. The requested index is shifted by
 * defaultCandleIndex. On a cache miss it evaluates Close, LowerBolingerBand and UpperBolingerBand
 * at that index and stores the scaled ratio. The key is built from the class name, candle count
 * and factor.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class BolingerBandPercent(
    private val candleCount: Int,
    private val multiplyFactor: BigDecimal = 2.scaledBigDecimal(),
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    /**
     * The key omits defaultCandleIndex, so instances that differ only in offset share one cached
     * entry per candle.
     */
    private val name = "${javaClass.simpleName}:$candleCount:$multiplyFactor"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex

        if (!context.candleDatas[index].data.has(name)) {
            val close = Close().evaluate(context, index)
            val lowerBolingerBand = LowerBolingerBand(candleCount, multiplyFactor).evaluate(context, index)
            val upperBolingerBand = UpperBolingerBand(candleCount, multiplyFactor).evaluate(context, index)
            // Close 105, lower 90, upper 110 gives 15/20 = 0.75; equal bands, as in a flat window,
            // give 0.
            val result = if (upperBolingerBand.compareTo(lowerBolingerBand) == 0) BigDecimal.ZERO
                else (close.subtract(lowerBolingerBand)).divide(upperBolingerBand.subtract(lowerBolingerBand), RoundingMode.HALF_EVEN)
            context.candleDatas[index].data.addProperty(name, result.scaledBigDecimal())
        }

        return context.candleDatas[index].data.getAsJsonPrimitive(name).asBigDecimal
    }
}
