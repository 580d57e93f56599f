/*
 * Kinds of order: one opening a position, one closing it.
 */
package money.rave.common.backend.enumeration

enum class OrderType {
    OPEN_POSITION,
    CLOSE_POSITION
}
