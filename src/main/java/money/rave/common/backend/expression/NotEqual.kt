package money.rave.common.backend.expression

import java.math.BigDecimal

/**
 * Container of NOT EQUAL function.
 */
class NotEqual(left: Expression<BigDecimal>, right: Expression<BigDecimal>) : BinaryOperator<Boolean, BigDecimal>(left, right) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        // BigDecimal equality compares scale too, so 1.0 and 1.00 count as not equal.
        return this.left.evaluate(context, candleIndex) != this.right.evaluate(context, candleIndex)
    }
}
