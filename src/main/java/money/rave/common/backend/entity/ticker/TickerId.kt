/*
 * Composite key for Ticker, made of the market's own id and the market, so the same id on two
 * markets stays distinct.
 */
package money.rave.common.backend.entity.ticker

import java.io.Serializable

import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.EnumType
import javax.persistence.Enumerated

import money.rave.common.backend.enumeration.Market

/**
 * Serializable, with data-class equals and hashCode, as JPA requires of an embedded id.
 */
@Embeddable
data class TickerId(
    @Column(name = "id_from_market", nullable = false, length = 64) val idFromMarket: String,
    @Column(
        name = "market",
        nullable = false
    ) @Enumerated(EnumType.STRING) val market: Market
) : Serializable
