/*
 * Subtracts every later child from the first, all evaluated at the same candle.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

/**
 * Container of MINUS function.
 */
class Minus(children: List<Expression<BigDecimal>>, private val defaultCandleIndex: Int = 0) : Operator<BigDecimal, BigDecimal>(children) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): BigDecimal {
        val first = this.children[0].evaluate(context, this.defaultCandleIndex + candleIndex)
        val rest = this.children.drop(1).fold(BigDecimal.ZERO) { acc, expression ->
            acc + expression.evaluate(context, this.defaultCandleIndex + candleIndex)
        }
        // Children 10, 3 and 2 give 10 - (3 + 2) = 5; a single child returns its own value.
        return first - rest
    }
}
