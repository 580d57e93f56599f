/*
 * Returns its fixed value whatever the context or candleIndex.
 */
package money.rave.common.backend.expression

class Literal<T : Any>(
    private val value: T
) : Expression<T> {
    override fun evaluate(context: EvaluationContext, candleIndex: Int): T {
        return value
    }
}
