package money.rave.common.backend.expression

/**
 * Leaf nodes add candleIndex to their own fixed offset to pick a candle. Prices and indicators
 * print as their cache key and offset, and an indicator's key takes in the string form of the
 * expression it reads, so the same indicator over other arguments caches apart.
 */
sealed interface Expression<T : Any> {
    fun evaluate(context: EvaluationContext, candleIndex: Int): T
}
