package money.rave.common.backend.expression

import java.math.BigDecimal

class Equal(left: Expression<BigDecimal>, right: Expression<BigDecimal>) : BinaryOperator<Boolean, BigDecimal>(left, right) {
    /**
     * BigDecimal equality compares scale too, so 1.0 and 1.00 differ.
     */
    override fun evaluate(context: EvaluationContext, candleIndex: Int) = left.evaluate(context, candleIndex) == right.evaluate(context, candleIndex)
}
