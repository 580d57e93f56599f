/*
 * Returns each value before advancing by step and stops once current passes last; with a zero or
 * negative step and first not after last, it never stops.
 */
package money.rave.common.backend.date

import java.time.Duration
import java.time.ZonedDateTime

class ZonedDateTimeProgressionIterator(first: ZonedDateTime, private val last: ZonedDateTime, private val step: Duration) : Iterator<ZonedDateTime> {

    private var current = first

    override fun hasNext(): Boolean = current <= last

    override fun next(): ZonedDateTime {
        val c = current
        current = current.plus(step)
        return c
    }

}
