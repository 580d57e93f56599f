/*
 * States an order can be in: created, ordered or canceled.
 */
package money.rave.common.backend.enumeration

enum class OrderState {
    CREATED,
    ORDERED,
    CANCELED
}
