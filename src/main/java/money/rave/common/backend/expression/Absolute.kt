/*
 * Absolute value of a child BigDecimal expression, evaluated at the same candle index and then
 * rescaled with scaledBigDecimal.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

import money.rave.common.backend.scaledBigDecimal

class Absolute(child: Expression<BigDecimal>) : UnaryOperator<BigDecimal, BigDecimal>(child) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal = child.evaluate(context, candleIndex).abs().scaledBigDecimal()
}
