/*
 * OrderShare is one row of order_share, recording a wallet's share of an order and whether that
 * share is active. Keyed by the order and wallet pair, it allows at most one row per wallet per
 * order.
 */
package money.rave.common.backend.entity.order

import java.math.BigDecimal
import java.time.ZonedDateTime
import javax.persistence.Column
import javax.persistence.EmbeddedId
import javax.persistence.Entity
import javax.persistence.Table

@Entity
@Table(name = "order_share")
data class OrderShare(
    @EmbeddedId
    val id: OrderShareId,

    @Column(name = "share", nullable = false, precision = 40, scale = 8)
    val share: BigDecimal,

    @Column(name = "is_active", nullable = false)
    val isActive: Boolean,

    @Column(name = "created_at", nullable = false)
    val createdAt: ZonedDateTime,

    @Column(name = "updated_at", nullable = false)
    val updatedAt: ZonedDateTime
)
