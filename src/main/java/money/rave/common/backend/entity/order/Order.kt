/*
 * Order is a JPA entity for the order table, holding its type, ticker, rule, state, its wallet
 * shares and its executions. Base volume, quote volume and price are stored as nullable columns,
 * and the public getters fill in a missing one from the other two. Executions are summed into
 * executed base and quote totals, and those two totals give the average fill price. Every setter
 * is private, so values come only from the full constructor or from JPA loading a row.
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
import javax.persistence.JoinColumns
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.Table
import money.rave.common.backend.entity.rule.Rule
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.enumeration.OrderState
import money.rave.common.backend.enumeration.OrderType

/**
 * The table name is quoted because ORDER is a reserved SQL keyword.
 */
@Entity
@Table(name = "\"order\"")
class Order {
    /**
     * Order's ID
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0
        /**
         * The value stays 0 until the database assigns an identity on insert.
         */
        private set

    /**
     * Order's type
     */
    @Column(name = "type", nullable = false)
    @Enumerated(EnumType.STRING)
    lateinit var type: OrderType
        private set

    /**
     * Order's description
     */
    @Column(name = "description", nullable = true, columnDefinition = "TEXT")
    var description: String? = null
        private set

    /**
     * Order's ticker
     */
    @ManyToOne
    @JoinColumns(
        value = [
            JoinColumn(
                name = "ticker_id_from_market", referencedColumnName = "id_from_market",
                nullable = false
            ),
            JoinColumn(
                name = "market", referencedColumnName = "market",
                nullable = false
            )
        ]
    )
    /**
     * A ticker is found by a two-column key, matching both its id_from_market and its market.
     */
    lateinit var ticker: Ticker
        private set

    /**
     * Order's rule
     */
    @ManyToOne
    @JoinColumn(name = "rule_id", referencedColumnName = "id", nullable = false)
    lateinit var rule: Rule
        private set

    /**
     * The mapping points at the order inside OrderShare's embedded key, so order_share.order_id
     * owns the link and this list is the read-only side.
     */
    @OneToMany(mappedBy = "id.order")
    lateinit var orderShares: List<OrderShare>
        private set

    /**
     * This is the inverse side of OrderExecution.order, loaded from order_execution.order_id.
     */
    @OneToMany(mappedBy = "order")
    lateinit var executions: List<OrderExecution>
        private set

    /**
     * Order's state
     */
    @Column(name = "state", nullable = false)
    @Enumerated(EnumType.STRING)
    lateinit var state: OrderState
        private set

    @Column(name = "created_at", nullable = false)
    lateinit var createdAt: ZonedDateTime
        private set

    /**
     * It throws when neither a stored base nor a stored quote volume exists.
     */
    val baseAssetVolume: BigDecimal
        get() {
            // Uses the stored value first, else quote divided by price, rounded HALF_EVEN to
            // quote's scale, e.g. 100 / 4 = 25 and 100 / 3 = 33.
            return _baseAssetVolume ?: _quoteAssetVolume?.divide(_price, RoundingMode.HALF_EVEN) ?: throw Exception()
        }

    /**
     * The derived quote is base times price, and its scale is the sum of both scales, e.g. 2.50 ×
     * 4.0 = 10.000. It throws when neither a stored quote nor a stored base exists.
     */
    @get:Throws(Exception::class)
    val quoteAssetVolume: BigDecimal
        get() {
            return _quoteAssetVolume ?: _baseAssetVolume?.multiply(_price) ?: throw Exception()
        }

    @get:Throws(Exception::class)
    val price: BigDecimal
        get() {
            // Uses the stored value first, else quote divided by base, rounded HALF_EVEN to quote's
            // scale, e.g. 100 / 25 = 4.
            return _price ?: _quoteAssetVolume?.divide(_baseAssetVolume, RoundingMode.HALF_EVEN) ?: throw Exception()
        }

    /**
     * It returns null rather than zero when there are no executions, so callers can tell "nothing
     * executed" apart from a zero total. Each execution may itself derive its base volume.
     */
    val executedBaseAssetVolume: BigDecimal?
        get() {
            return if (executions.isEmpty())
                null
            else
                executions.fold(BigDecimal.ZERO) { acc, execution ->
                    acc.add(execution.baseAssetVolume)
                }
        }

    /**
     * Like the base total, it is null when the executions list is empty.
     */
    val executedQuoteAssetVolume: BigDecimal?
        get() {
            return if (executions.isEmpty())
                null
            else
                executions.fold(BigDecimal.ZERO) { acc, execution ->
                    acc.add(execution.quoteAssetVolume)
                }
        }

    /**
     * The average is the executed quote total divided by the executed base total, rounded
     * HALF_EVEN at the quote total's scale. For example, fills of (base 1, quote 100) and (base 3,
     * quote 320) give 420 / 4 = 105. It is null when there are no executions.
     */
    val executedAveragePrice: BigDecimal?
        get() {
            return executedQuoteAssetVolume?.divide(executedBaseAssetVolume, RoundingMode.HALF_EVEN)
        }

    /**
     * Each of the three columns allows up to 32 integer digits and 8 decimals. Any of them may be
     * null, and the getters above fill the gap.
     */
    @Column(name = "base_asset_volume", nullable = true, precision = 40, scale = 8)
    private var _baseAssetVolume: BigDecimal? = null

    @Column(name = "quote_asset_volume", nullable = true, precision = 40, scale = 8)
    private var _quoteAssetVolume: BigDecimal? = null

    @Column(name = "price", nullable = true, precision = 40, scale = 8)
    private var _price: BigDecimal? = null

    /**
     * The three volume and price arguments go into the backing columns unchecked, so callers
     * should pass at least two of them.
     */
    constructor(
        id: Long,
        type: OrderType,
        description: String?,
        ticker: Ticker,
        rule: Rule,
        baseAssetVolume: BigDecimal?,
        quoteAssetVolume: BigDecimal?,
        price: BigDecimal?,
        orderShares: List<OrderShare>,
        executions: List<OrderExecution>,
        state: OrderState,
        createdAt: ZonedDateTime
    ) {
        this.id = id
        this.type = type
        this.description = description
        this.ticker = ticker
        this.rule = rule
        this.orderShares = orderShares
        this.executions = executions
        this.state = state
        this.createdAt = createdAt

        this._baseAssetVolume = baseAssetVolume
        this._quoteAssetVolume = quoteAssetVolume
        this._price = price
    }

    /**
     * This constructor is for JPA. Reading a lateinit field before it is loaded throws
     * UninitializedPropertyAccessException.
     */
    constructor()
}
