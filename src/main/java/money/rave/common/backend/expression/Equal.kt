package money.rave.common.backend.expression

import java.math.BigDecimal

class Equal(left: Expression<BigDecimal>, right: Expression<BigDecimal>) : BinaryOperator<Boolean, BigDecimal>(left, right) {
    /**
     * Uses compareTo, so scale is ignored: 1.0 and 1.00 are equal.
     */
    override fun evaluate(context: EvaluationContext, candleIndex: Int) = left.evaluate(context, candleIndex).compareTo(right.evaluate(context, candleIndex)) == 0
}
