/*
 * Computes the upper Bollinger band of closing prices at a candle. The band is the Ma average plus
 * multiplyFactor times the standard deviation of candleCount closes. The result is cached in the
 * candle's JSON data.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

import money.rave.common.backend.scaledBigDecimal

class UpperBolingerBand(
    private val candleCount: Int = 20,
    private val multiplyFactor: BigDecimal = 2.scaledBigDecimal(),
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    private val name = "${javaClass.simpleName}:$candleCount:$multiplyFactor"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val newIndex = defaultCandleIndex + candleIndex
        if (!context.candleDatas[newIndex].data.has(name)) {
            val close = Close()
            val ma = Ma(candleCount, close)
            // The window runs from newIndex upward to newIndex + candleCount - 1.
            val datas = (0 until candleCount).map {
                close.evaluate(context, newIndex + it).scaledBigDecimal()
            }
            val average = ma.evaluate(context, newIndex)

            // Population variance, which divides by candleCount; for example, closes 1, 2 and 3
            // around an average of 2 give 2/3.
            val dispersion = datas.sumOf {
                (it - average).pow(2)
            }
                .divide(candleCount.scaledBigDecimal(), RoundingMode.HALF_EVEN)

            // Square root to eight significant digits, then rescaled.
            val standardDeviation = dispersion.sqrt(MathContext(8)).scaledBigDecimal()

            context.candleDatas[newIndex].data.addProperty(name, average + standardDeviation * multiplyFactor)
        }

        return context.candleDatas[newIndex].data.getAsJsonPrimitive(name).asBigDecimal.scaledBigDecimal()
    }
}
