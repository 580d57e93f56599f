/*
 * OrderShareId is the composite key of an order and a wallet. It implements Serializable because
 * JPA requires that of embedded identifiers.
 */
package money.rave.common.backend.entity.order

import java.io.Serializable
import javax.persistence.Embeddable
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne
import money.rave.common.backend.entity.wallet.Wallet

@Embeddable
data class OrderShareId(
    @ManyToOne
    @JoinColumn(name = "order_id", referencedColumnName = "id", nullable = false, insertable = false, updatable = false)
    val order: Order,

    @ManyToOne
    @JoinColumn(name = "wallet_id", referencedColumnName = "id", nullable = false, insertable = false, updatable = false)
    val wallet: Wallet
) : Serializable
