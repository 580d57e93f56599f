/*
 * Maps a market's ticker to the "ticker" table. Each row is keyed by a composite TickerId, and
 * scale, names, state, assets and timestamps are mutable columns.
 */
package money.rave.common.backend.entity.ticker

import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.EmbeddedId
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.Table

import money.rave.common.backend.enumeration.QuoteAsset
import money.rave.common.backend.enumeration.TickerState

@Entity
@Table(name = "ticker")
data class Ticker(
    @EmbeddedId var id: TickerId,

    @Column(name = "scale", nullable = false) var scale: Int? = null,
    @Column(name = "name_from_market", nullable = false, length = 64) var nameFromMarket: String? = null,
    @Enumerated(EnumType.STRING) var state: TickerState? = null,
    @Column(name = "base_asset", nullable = false, length = 64) var baseAsset: String? = null,
    @Enumerated(EnumType.STRING) var quoteAsset: QuoteAsset? = null,
    @Column(name = "created_at", nullable = false) var createdAt: ZonedDateTime? = null,
    @Column(name = "updated_at", nullable = false) var updatedAt: ZonedDateTime? = null
)
