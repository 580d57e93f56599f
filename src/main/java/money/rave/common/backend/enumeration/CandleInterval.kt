/*
 * Candle intervals, each carrying its time step as a Duration.
 */
package money.rave.common.backend.enumeration

import java.time.Duration

enum class CandleInterval(val step: Duration) {
    MIN1(Duration.ofMinutes(1)),
    MIN15(Duration.ofMinutes(15)),
    HOUR4(Duration.ofHours(4))
}
