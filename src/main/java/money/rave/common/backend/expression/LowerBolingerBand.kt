/*
 * Computes a lower band: the Ma value over day closes minus multiplyFactor times their standard
 * deviation, cached in the candle's JSON data.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal
import java.math.MathContext
import money.rave.common.backend.scaledBigDecimal

class LowerBolingerBand(
    private val day: Int = 20,
    private val multiplyFactor: BigDecimal = 2.scaledBigDecimal(),
    private val defaultCandleIndex: Int = 0,
) : Expression<BigDecimal> {
    /**
     * The cache key leaves out the offset, so any offset that lands on the same candle shares one
     * value.
     */
    private val name = this::class.java.simpleName + ":" + day + ":" + multiplyFactor

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex
        val candleData = context.candleDatas[index]
        if (!candleData.data.has(name)) {
            // prepare data
            val close = Close()
            val ma = Ma(day, close)
            // With day 20 at index 5, this reads the closes of candles 5 through 24.
            val closes = (0 until day).map {
                close.evaluate(context, index + it).scaledBigDecimal()
            }
            val avg = ma.evaluate(context, index)

            val stdeviationSquare = closes.fold(BigDecimal.ZERO) { acc, number ->
                acc + (number - avg).pow(2)
            }
            // Divides by day: closes 1 and 3 around avg 2 give variance 1 and deviation 1.
            val stdeviation = (stdeviationSquare / day.scaledBigDecimal()).sqrt(MathContext(8)).scaledBigDecimal()

            candleData.data.addProperty(
                name, ma.evaluate(context, index) - (stdeviation * multiplyFactor)
            )
        }

        return candleData.data.getAsJsonPrimitive(name).asBigDecimal.scaledBigDecimal()
    }
}
