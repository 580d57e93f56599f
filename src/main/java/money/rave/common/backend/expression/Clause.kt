/*
 * Sealed base type for clause expressions producing a value of T.
 */
package money.rave.common.backend.expression

sealed class Clause<T : Any> : Expression<T>
