/*
 * Base for expressions that combine child expressions of type S into a T.
 */
package money.rave.common.backend.expression

sealed class Operator<T : Any, S : Any>(protected val children: List<Expression<S>>) : Expression<T>
