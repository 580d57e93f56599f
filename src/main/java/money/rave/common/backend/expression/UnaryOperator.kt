/*
 * Operator with exactly one child, also exposed as a one-element children list.
 */
package money.rave.common.backend.expression

sealed class UnaryOperator<T : Any, S : Any>(
    protected val child: Expression<S>
) : Operator<T, S>(listOf(child))
