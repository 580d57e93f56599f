package money.rave.common.backend.date

import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

val UTC = ZoneId.of("UTC")

fun utc() = ZonedDateTime.now(UTC)

fun LocalDateTime.atUtc() = atZone(UTC)

fun ZonedDateTime.rangeTo(other: ZonedDateTime, step: Duration) = ZonedDateTimeRange(this, other, step)

/**
 * Exclusive end made by pulling the end back one nanosecond. For example, 00:00 until 03:00 or
 * until 02:30 with a 1h step yields 00:00, 01:00 and 02:00.
 */
fun ZonedDateTime.until(other: ZonedDateTime, step: Duration) = rangeTo(other.minusNanos(1), step)

/**
 * Compares instants, so values in different zones order correctly. On a tie, other is returned.
 */
fun ZonedDateTime.min(other: ZonedDateTime): ZonedDateTime =
        if (this.toInstant().toEpochMilli() < other.toInstant().toEpochMilli()) this else other

fun ZonedDateTime.max(other: ZonedDateTime): ZonedDateTime =
        if (this.toInstant().toEpochMilli() > other.toInstant().toEpochMilli()) this else other
