package money.rave.common.backend.expression

/**
 * Leaf nodes add candleIndex to their own fixed offset to pick a candle.
 */
sealed interface Expression<T : Any> {
    fun evaluate(context: EvaluationContext, candleIndex: Int): T
}
