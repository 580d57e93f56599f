/*
 * Maps a trading rule row of the "rule" table to a JPA entity with its owner, text conditions,
 * market settings and timestamps, and hands its wallets to the WalletOwner base class. Building an
 * instance checks that the quote asset is one the market supports. Equality and hashing rest on
 * the generated id.
 */
package money.rave.common.backend.entity.rule

import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne
import javax.persistence.Table

import money.rave.common.backend.InvalidParameterException
import money.rave.common.backend.date.utc
import money.rave.common.backend.entity.user.User
import money.rave.common.backend.entity.wallet.Wallet
import money.rave.common.backend.entity.wallet.WalletOwner
import money.rave.common.backend.enumeration.CandleInterval
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.enumeration.QuoteAsset

/**
 * The owner column is neither insertable nor updatable, so JPA reads owner_id through this field
 * but never writes it from here. The timestamps default to utc() when the object is built.
 */
@Entity
@Table(name = "rule")
class Rule(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    val id: Int? = null,

    @ManyToOne
    @JoinColumn(
        name = "owner_id",
        referencedColumnName = "id",
        nullable = false,
        insertable = false,
        updatable = false
    )
    val owner: User? = null,

    @Column(name = "name", nullable = false, length = 64) val name: String? = null,
    @Column(name = "description", nullable = false, columnDefinition = "TEXT") val description: String? = null,
    @Column(name = "ticker_condition", nullable = false, columnDefinition = "TEXT") val tickerCondition: String? = null,
    @Column(name = "open_position_condition", nullable = false, columnDefinition = "TEXT") val openPositionCondition: String? = null,
    @Column(
        name = "close_position_condition",
        nullable = false,
        columnDefinition = "TEXT"
    ) val closePositionCondition: String? = null,

    @Column(name = "version", nullable = false) val version: Int? = null,
    @Column(name = "market", nullable = false) @Enumerated(EnumType.STRING) val market: Market? = null,
    @Column(name = "quote_asset", nullable = false) @Enumerated(EnumType.STRING) val quoteAsset: QuoteAsset? = null,
    @Column(
        name = "candle_interval",
        nullable = false
    ) @Enumerated(EnumType.STRING) val candleInterval: CandleInterval? = null,

    wallets: List<Wallet> = listOf(),

    @Column(name = "created_at", nullable = false) val createdAt: ZonedDateTime = utc(),
    @Column(name = "updated_at", nullable = false) val updatedAt: ZonedDateTime = utc()
) : WalletOwner(wallets) {

    // A null market makes the safe call yield null rather than false, so the check is skipped and
    // no exception is thrown.
    init {
        // The quote asset has to be one the market supports
        if (market?.quoteAssets?.contains(quoteAsset) == false) {
            // Throws, for example, for a non-null market whose quoteAssets does not contain the
            // given quoteAsset.
            throw InvalidParameterException()
        }
    }

    // Two rules must pass WalletOwner's equality before their ids are compared.
    override fun equals(other: Any?): Boolean {
        if (other !is Rule) return false
        if (!super.equals(other)) return false
        if (id != other.id) return false
        return true
    }

    // Two unsaved rules with null ids both hash to 0, and they compare equal whenever
    // WalletOwner.equals agrees.
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
