/*
 * Sums the children's values, each taken at the same shifted candle index, starting from zero; an
 * empty list gives zero, and children 2 and 3 give 5.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

class Plus(
    children: List<Expression<BigDecimal>>,
    private val defaultCandleIndex: Int = 0
) : Operator<BigDecimal, BigDecimal>(children) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        return children.fold(BigDecimal.ZERO) { acc, child ->
            acc + child.evaluate(context, defaultCandleIndex + candleIndex)
        }
    }
}
