/*
 * Picks between two expressions of the same type by a Boolean condition, evaluating only the
 * chosen branch at the same candleIndex.
 */
package money.rave.common.backend.expression

class If<T : Any>(
    private val condition: Expression<Boolean>,
    private val ifMatch: Expression<T>,
    private val notMatch: Expression<T>,
) : Clause<T>() {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): T {
        return if (condition.evaluate(context, candleIndex)) {
            ifMatch.evaluate(context, candleIndex)
        } else {
            notMatch.evaluate(context, candleIndex)
        }
    }
}
