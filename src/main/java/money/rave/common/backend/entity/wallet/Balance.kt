package money.rave.common.backend.entity.wallet

import java.math.BigDecimal
import java.util.Objects

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne
import javax.persistence.Table

/**
 * Setting wallet here writes wallet_id. Volume allows 32 integer and 8 fractional digits.
 */
@Entity
@Table(name = "balance")
data class Balance(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long,

        @ManyToOne
        @JoinColumn(name = "wallet_id", referencedColumnName = "id", nullable = false)
        val wallet: Wallet,

        @Column(name = "asset", nullable = false, length = 64)
        val asset: String,

        @Column(name = "volume", nullable = false, precision = 40, scale = 8)
        val volume: BigDecimal
) {
    /**
     * The wallet counts by its id alone, since the wallet's own equals, hashCode and toString take
     * in its balances.
     */
    override fun equals(other: Any?) = other is Balance && id == other.id && wallet.id == other.wallet.id &&
            asset == other.asset && volume == other.volume

    override fun hashCode() = Objects.hash(id, wallet.id, asset, volume)

    override fun toString() = "Balance(id=$id, wallet=${wallet.id}, asset=$asset, volume=$volume)"
}
