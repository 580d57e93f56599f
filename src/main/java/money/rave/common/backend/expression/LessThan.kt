/*
 * Yields true only when the left decimal is strictly below the right, with both read at the same
 * candleIndex.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

class LessThan(
    left: Expression<BigDecimal>,
    right: Expression<BigDecimal>,
) : BinaryOperator<Boolean, BigDecimal>(left, right) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        return left.evaluate(context, candleIndex) < right.evaluate(context, candleIndex)
    }
}
