/*
 * Multiplies all child values at one candle and rescales the product.
 */
package money.rave.common.backend.expression

import money.rave.common.backend.scaledBigDecimal
import java.math.BigDecimal

/**
 * Container of multiply function.
 */
class Multiply(children: List<Expression<BigDecimal>>, private val defaultCandleIndex: Int = 0) : Operator<BigDecimal, BigDecimal>(children) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        // The fold starts from one, so an empty list yields 1; children 2, 3 and 4 yield 24.
        return this.children.fold(1.scaledBigDecimal()) { acc, expression -> acc * expression.evaluate(context, this.defaultCandleIndex + candleIndex) }.scaledBigDecimal()
    }
}
