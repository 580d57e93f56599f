/*
 * Composite key of a candle: the ticker, joined through its id_from_market and market columns,
 * plus the start and end instants of the candle's span.
 */
package money.rave.common.backend.entity.candle

import java.io.Serializable
import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.JoinColumn
import javax.persistence.JoinColumns
import javax.persistence.ManyToOne

import money.rave.common.backend.entity.ticker.Ticker

/**
 * Being a Serializable data class gives equals and hashCode over all three parts, which JPA uses
 * to compare embedded ids. The join columns are insertable and updatable false, so JPA writes
 * neither column through this association.
 */
@Embeddable
data class CandleId(
    @ManyToOne @JoinColumns(
        JoinColumn(name = "ticker_id_from_market", referencedColumnName = "id_from_market", nullable = false, insertable = false, updatable = false),
        JoinColumn(name = "market", referencedColumnName = "market", nullable = false, insertable = false, updatable = false)
    )
    val ticker: Ticker,
    @Column(name = "start_at", nullable = false) val startAt: ZonedDateTime,
    @Column(name = "end_at", nullable = false) val endAt: ZonedDateTime
) : Serializable
