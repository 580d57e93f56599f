/*
 * Base for expressions that read the open position instead of candles.
 */
package money.rave.common.backend.expression

sealed class Position<T : Any> : Expression<T>
