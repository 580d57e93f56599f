/*
 * Computes a candle's MACD as a short EMA minus a long EMA of one source expression, and stores it
 * in that candle's JSON data so repeat calls read it back instead of recomputing both averages.
 */
package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * MACD.
 */
class Macd(
    private val shortCandleCount: Int = 12,
    private val longCandleCount: Int = 26,
    private val emaExpression: Expression<BigDecimal> = Close(),
    private val defaultCandleIndex: Int = 0
) : Expression<BigDecimal> {

    /**
     * Cache key includes the source expression's string form, so different source expressions
     * cache separately.
     */
    private val name = "${this.javaClass.simpleName}:$shortCandleCount:$longCandleCount:${this.emaExpression}"

    override fun toString() = "$name:$defaultCandleIndex"

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val index = defaultCandleIndex + candleIndex
        if (!context.candleDatas[index].data.has(name)) {
            // Both EMAs are taken at the same shifted index; a short EMA of 105 and a long EMA of
            // 103 store 2.
            val shortEma = Ema(this.shortCandleCount, this.emaExpression).evaluate(context, index)
            val longEma = Ema(this.longCandleCount, this.emaExpression).evaluate(context, index)
            context.candleDatas[index].data.addProperty(name, shortEma - longEma)
        }
        return context.candleDatas[index].data.getAsJsonPrimitive(this.name).asBigDecimal.scaledBigDecimal()
    }
}
