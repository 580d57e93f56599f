/*
 * Computes the upper envelope: the Ma of maData over day candles, raised by ratio, so an average
 * of 100 with ratio 0.05 gives 105. The value is cached per candle in that candle's JSON data,
 * keyed by day, ratio and maData's string form.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

import money.rave.common.backend.scaledBigDecimal

class UpperEnvelope(
    private val day: Int,
    private val ratio: BigDecimal,
    private val maData: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {
    private val name = "${javaClass.simpleName}:$day:$ratio:$maData"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val newIndex = defaultCandleIndex + candleIndex
        if (!context.candleDatas[newIndex].data.has(name)) {
            val ma = Ma(day, maData).evaluate(context, newIndex)
            context.candleDatas[newIndex].data.addProperty(name, ma + (ma * ratio))
        }

        return context.candleDatas[newIndex].data.getAsJsonPrimitive(name).asBigDecimal.scaledBigDecimal()
    }
}
