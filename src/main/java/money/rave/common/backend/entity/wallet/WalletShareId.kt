/*
 * Composite key made of two wallets and an asset; it is Serializable because JPA requires that of
 * composite key classes.
 */
package money.rave.common.backend.entity.wallet

import java.io.Serializable

import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

/**
 * Both join columns are neither insertable nor updatable, so these fields never write wallet_id or
 * share_holder_wallet_id. As a data class it compares whole Wallet objects, balances included.
 */
@Embeddable
data class WalletShareId(
        @ManyToOne
        @JoinColumn(name = "wallet_id", referencedColumnName = "id", nullable = false, insertable = false, updatable = false)
        val wallet: Wallet,

        @ManyToOne
        @JoinColumn(name = "share_holder_wallet_id", referencedColumnName = "id", nullable = false, insertable = false, updatable = false)
        val shareHolderWallet: Wallet,

        @Column(name = "asset", nullable = false, length = 64)
        val asset: String
) : Serializable
