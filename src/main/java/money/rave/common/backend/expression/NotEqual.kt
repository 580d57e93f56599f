package money.rave.common.backend.expression

import java.math.BigDecimal

/**
 * Container of NOT EQUAL function.
 */
class NotEqual(left: Expression<BigDecimal>, right: Expression<BigDecimal>) : BinaryOperator<Boolean, BigDecimal>(left, right) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        // Uses compareTo, so scale is ignored: 1.0 and 1.00 count as equal.
        return this.left.evaluate(context, candleIndex).compareTo(this.right.evaluate(context, candleIndex)) != 0
    }
}
