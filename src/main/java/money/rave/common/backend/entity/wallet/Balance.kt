package money.rave.common.backend.entity.wallet

import java.math.BigDecimal

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne
import javax.persistence.Table

/**
 * Because wallet_id is insertable and updatable false, setting wallet here never writes that
 * column. Volume allows 32 integer and 8 fractional digits.
 */
@Entity
@Table(name = "balance")
data class Balance(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Long,

        @ManyToOne
        @JoinColumn(name = "wallet_id", referencedColumnName = "id", nullable = false, insertable = false, updatable = false)
        val wallet: Wallet,

        @Column(name = "asset", nullable = false, length = 64)
        val asset: String,

        @Column(name = "volume", nullable = false, precision = 40, scale = 8)
        val volume: BigDecimal
)
