/*
 * Yields true when the left decimal is at least the right; >= uses compareTo, so 1.0 and 1.00
 * count as equal.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

class GreaterThanEqual(
    left: Expression<BigDecimal>,
    right: Expression<BigDecimal>,
) : BinaryOperator<Boolean, BigDecimal>(left, right) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        return left.evaluate(context, candleIndex) >= right.evaluate(context, candleIndex)
    }
}
