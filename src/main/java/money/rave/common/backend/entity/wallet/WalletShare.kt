/*
 * Records a volume for one wallet, a share-holder wallet and an asset, keyed by their composite
 * id, with the same 40-digit, 8-decimal volume as Balance. Neither timestamp has a default, so
 * callers must supply both.
 */
package money.rave.common.backend.entity.wallet

import java.math.BigDecimal
import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.EmbeddedId
import javax.persistence.Entity
import javax.persistence.Table

@Entity
@Table(name = "wallet_share")
data class WalletShare(
        @EmbeddedId val id: WalletShareId,

        @Column(name = "volume", nullable = false, precision = 40, scale = 8)
        val volume: BigDecimal,

        @Column(name = "created_at", nullable = false)
        val createdAt: ZonedDateTime,

        @Column(name = "updated_at", nullable = false)
        val updatedAt: ZonedDateTime
)
