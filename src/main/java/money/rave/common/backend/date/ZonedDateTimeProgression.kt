/*
 * Iterable over first, first plus step, and so on up to last; each iterator() call starts a fresh,
 * independent walk.
 */
package money.rave.common.backend.date

import java.time.Duration
import java.time.ZonedDateTime

open class ZonedDateTimeProgression(
        protected val first: ZonedDateTime,
        protected val last: ZonedDateTime,
        val step: Duration
) : Iterable<ZonedDateTime> {


    override fun iterator(): Iterator<ZonedDateTime> = ZonedDateTimeProgressionIterator(first, last, step)
}
