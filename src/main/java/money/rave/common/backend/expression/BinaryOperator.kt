/*
 * Sealed base for two-operand operators, handing left and right to Operator as its children list.
 */
package money.rave.common.backend.expression

sealed class BinaryOperator<T : Any, S : Any>(
    protected val left: Expression<S>,
    protected val right: Expression<S>
) : Operator<T, S>(listOf(left, right))
