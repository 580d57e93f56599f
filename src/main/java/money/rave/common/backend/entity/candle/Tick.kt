/*
 * Stores one traded price of a ticker as a row of the tick table. Each row has a
 * database-generated id, the trade time and the time the row was created.
 */
package money.rave.common.backend.entity.candle

import java.math.BigDecimal
import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.JoinColumns
import javax.persistence.ManyToOne
import javax.persistence.Table

import money.rave.common.backend.date.utc
import money.rave.common.backend.entity.ticker.Ticker

/**
 * The id defaults to 0 and is assigned by the database identity column on insert. createdAt takes
 * utc() when the object is constructed, not when it is saved. The ticker join columns are
 * insertable and updatable false, as in CandleId. Price and tradedAt default to null although
 * their columns are non-null, so both must be given values before a Tick is persisted.
 */
@Entity
@Table(name = "tick")
data class Tick(
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", nullable = false) val id: Long = 0L,
    @ManyToOne @JoinColumns(
        JoinColumn(name = "ticker_id_from_market", referencedColumnName = "id_from_market", nullable = false, insertable = false, updatable = false),
        JoinColumn(name = "market", referencedColumnName = "market", nullable = false, insertable = false, updatable = false)
    )
    val ticker: Ticker? = null,
    @Column(name = "price", nullable = false, precision = 40, scale = 8) val price: BigDecimal? = null,
    @Column(name = "traded_at", nullable = false) val tradedAt: ZonedDateTime? = null,
    @Column(name = "created_at", nullable = false) val createdAt: ZonedDateTime = utc()
)
