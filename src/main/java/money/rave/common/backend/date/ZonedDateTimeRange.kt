/*
 * Adds ClosedRange endpoints to a progression, plus diff, the truncated count of whole steps
 * between them: 00:00 to 02:30 at 1h gives 2.
 */
package money.rave.common.backend.date

import java.time.Duration
import java.time.ZonedDateTime

class ZonedDateTimeRange(
        start: ZonedDateTime,
        end: ZonedDateTime,
        step: Duration
) : ZonedDateTimeProgression(start, end, step), ClosedRange<ZonedDateTime> {

    override val start: ZonedDateTime get() = first

    override val endInclusive: ZonedDateTime get() = last

    val diff: Int get() = ((last.toInstant().toEpochMilli() - first.toInstant().toEpochMilli()) / step.toMillis()).toInt()

}
