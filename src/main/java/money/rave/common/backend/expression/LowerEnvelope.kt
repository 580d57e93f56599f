package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * lower line of Envelope channel line.
 */
class LowerEnvelope(
    private val candleCount: Int,
    private val ratio: BigDecimal,
    private val maExpression: Expression<BigDecimal>,
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {

    private val name = "${this.javaClass.simpleName}:$candleCount:$ratio:${this.maExpression}"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex
        if (!context.candleDatas[index].data.has(name)) {
            val ma = Ma(candleCount, maExpression).evaluate(context, index)
            // Stores ma * (1 - ratio); ma 100 and ratio 0.05 give 95.
            context.candleDatas[index].data.addProperty(name, ma - ma * ratio)
        }
        // Cached per candle under a key of class name, count, ratio and the ma expression's string
        // form, so later calls for the same candle skip the Ma.
        return context.candleDatas[index].data.getAsJsonPrimitive(name).asBigDecimal.scaledBigDecimal()
    }
}
