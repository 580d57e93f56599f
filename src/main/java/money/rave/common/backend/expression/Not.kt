/*
 * Negates a boolean child at the given candle, adding no offset of its own.
 */
package money.rave.common.backend.expression

/**
 * Container of NOT function.
 */
class Not(child: Expression<Boolean>) : UnaryOperator<Boolean, Boolean>(child) {

    override fun evaluate(context: EvaluationContext, candleIndex: Int): Boolean {
        return !this.child.evaluate(context, candleIndex)
    }
}
