/*
 * Logical AND over Boolean children, each evaluated at candleIndex plus defaultCandleIndex; stops
 * at the first false and is true when empty.
 */
package money.rave.common.backend.expression

class And(children: List<Expression<Boolean>>, private val defaultCandleIndex: Int = 0) : Operator<Boolean, Boolean>(children) {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean = children.all { it.evaluate(context, defaultCandleIndex + candleIndex) }
}
