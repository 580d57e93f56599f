/*
 * Boolean disjunction of the children at the shifted candle index: evaluation stops at the first
 * true child, and an empty list gives false.
 */
package money.rave.common.backend.expression

class Or(
    children: List<Expression<Boolean>>,
    private val defaultCandleIndex: Int = 0
) : Operator<Boolean, Boolean>(children) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean = children.any {
        it.evaluate(context, defaultCandleIndex + candleIndex)
    }
}
