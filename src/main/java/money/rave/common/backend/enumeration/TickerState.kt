/*
 * States a ticker can be in: trading, pending trade or closed.
 */
package money.rave.common.backend.enumeration

enum class TickerState {
    TRADING,
    PENDING_TRADE,
    CLOSED
}
