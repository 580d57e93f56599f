/*
 * Maps one row of the candle table: the high, low, open and close prices of a time span plus a
 * creation time. Each row is identified by the composite CandleId of ticker, start and end.
 */
package money.rave.common.backend.entity.candle

import java.math.BigDecimal
import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.EmbeddedId
import javax.persistence.Entity
import javax.persistence.Table

/**
 * Prices use precision 40 and scale 8, so a value holds up to 32 integer digits and 8 decimals.
 * Every column is declared non-null, so the null defaults must be replaced before saving.
 */
@Entity
@Table(name = "candle")
data class Candle(
    @EmbeddedId
    val id: CandleId,
    @Column(name = "high", nullable = false, precision = 40, scale = 8) var high: BigDecimal? = null,
    @Column(name = "low", nullable = false, precision = 40, scale = 8) var low: BigDecimal? = null,
    @Column(name = "open", nullable = false, precision = 40, scale = 8) var open: BigDecimal? = null,
    @Column(name = "close", nullable = false, precision = 40, scale = 8) var close: BigDecimal? = null,
    @Column(name = "created_at", nullable = false) var createdAt: ZonedDateTime? = null
)
