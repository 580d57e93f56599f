/*
 * Yields true when the child values at candleIndex span less than range.
 */
package money.rave.common.backend.expression

import java.math.BigDecimal

class In(
    private val range: BigDecimal,
    private val children: List<Expression<BigDecimal>>,
) : Clause<Boolean>() {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        val childrenData = children.map { it.evaluate(context, candleIndex) }
        // Values 10, 12 and 11 with range 3 give a spread of 2, so true; an empty list throws
        // here.
        val min = childrenData.min()
        val max = childrenData.max()
        val minMaxDiff = max - min
        return minMaxDiff < range
    }
}
