/*
 * Returns the largest value of a child expression across a run of candles.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

/**
 * Container of MAX function.
 */
class Max(
    child: Expression<BigDecimal>,
    private val candleCount: Int,
    private val defaultCandleIndex: Int = 0
) : UnaryOperator<BigDecimal, BigDecimal>(child) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // A count of 3 at an offset of 2 reads positions 2, 3 and 4; maxOf throws on a count of
        // zero.
        return (0 until this.candleCount).maxOf {
            this.child.evaluate(context, this.defaultCandleIndex + candleIndex + it)
        }
    }
}
