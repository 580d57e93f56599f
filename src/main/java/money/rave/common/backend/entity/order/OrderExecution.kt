/*
 * OrderExecution is a JPA entity for one execution of an Order, stored in order_execution and
 * linked by order_id. It uses the same three-value scheme as Order: each getter returns its stored
 * column or derives it from the other two. Order sums these getters to get its executed totals and
 * average price.
 */
package money.rave.common.backend.entity.order

import java.math.BigDecimal
import java.math.RoundingMode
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

@Entity
@Table(name = "order_execution")
class OrderExecution {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0
        private set

    /**
     * This is the owning side of Order.executions.
     */
    @ManyToOne
    @JoinColumn(name = "order_id", referencedColumnName = "id", nullable = false)
    lateinit var order: Order
        private set

    @Column(name = "state", nullable = false)
    @Enumerated(EnumType.STRING)
    lateinit var state: State
        private set

    @Column(name = "created_at", nullable = false)
    lateinit var createdAt: ZonedDateTime
        private set

    /**
     * A missing base is quote / price, rounded HALF_EVEN at the quote's scale, e.g. 50 / 8 = 6.
     */
    val baseAssetVolume: BigDecimal
        get() = _baseAssetVolume ?: quoteAssetVolume.divide(price, RoundingMode.HALF_EVEN)

    val quoteAssetVolume: BigDecimal
        get() = _quoteAssetVolume ?: baseAssetVolume.multiply(price)

    /**
     * A missing price is quote / base at the quote's scale, e.g. 100 / 25 = 4.
     */
    val price: BigDecimal
        get() = _price ?: quoteAssetVolume.divide(baseAssetVolume, RoundingMode.HALF_EVEN)

    @Column(name = "base_asset_volume", nullable = false, precision = 40, scale = 8)
    private var _baseAssetVolume: BigDecimal? = null

    @Column(name = "quote_asset_volume", nullable = false, precision = 40, scale = 8)
    private var _quoteAssetVolume: BigDecimal? = null

    @Column(name = "price_asset_volume", nullable = false, precision = 40, scale = 8)
    private var _price: BigDecimal? = null

    constructor(
        id: Long,
        order: Order,
        state: State,
        baseAssetVolume: BigDecimal?,
        quoteAssetVolume: BigDecimal?,
        price: BigDecimal?,
        createdAt: ZonedDateTime
    ) {
        this.id = id
        this.order = order
        this.state = state
        this._baseAssetVolume = baseAssetVolume
        this._quoteAssetVolume = quoteAssetVolume
        this._price = price
        this.createdAt = createdAt
    }

    constructor()

    /**
     * Values are stored by name, so reordering the constants keeps existing rows valid, but
     * renaming a constant breaks them.
     */
    enum class State {
        WAIT, DONE
    }
}
