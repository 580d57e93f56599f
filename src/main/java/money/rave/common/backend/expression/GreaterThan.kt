/*
 * Compares two decimal expressions at the same candleIndex and yields true only when the left
 * value is strictly greater.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

class GreaterThan(
    left: Expression<BigDecimal>,
    right: Expression<BigDecimal>,
) : BinaryOperator<Boolean, BigDecimal>(left, right) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        return left.evaluate(context, candleIndex) > right.evaluate(context, candleIndex)
    }
}
