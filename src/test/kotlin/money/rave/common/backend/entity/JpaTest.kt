/*
 * Checks the entity mappings against a real schema, which Hibernate creates when the session
 * factory is built and drops when the factory closes. Every step goes through inTransaction, which
 * opens a fresh session, so each find reads rows from the database and not from an earlier
 * session's cache. Some rows are written with raw SQL on the session's connection, to check that
 * the mappings read rows written outside Hibernate. The single test instance shares one factory
 * and one ticker across all tests.
 */
package money.rave.common.backend.entity

import java.math.BigDecimal
import java.sql.Timestamp
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import money.rave.common.backend.entity.candle.Candle
import money.rave.common.backend.entity.candle.Tick
import money.rave.common.backend.entity.order.Order
import money.rave.common.backend.entity.order.OrderExecution
import money.rave.common.backend.entity.order.OrderShare
import money.rave.common.backend.entity.rule.Rule
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.entity.ticker.TickerId
import money.rave.common.backend.entity.user.User
import money.rave.common.backend.entity.wallet.Balance
import money.rave.common.backend.entity.wallet.Wallet
import money.rave.common.backend.entity.wallet.WalletShare
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.enumeration.OrderState
import money.rave.common.backend.enumeration.OrderType
import money.rave.common.backend.enumeration.QuoteAsset
import money.rave.common.backend.enumeration.TickerState
import org.hibernate.Session
import org.hibernate.SessionFactory
import org.hibernate.cfg.Configuration
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/**
 * Boots Hibernate with all the entities on the MariaDB at MARIADB_HOST, MARIADB_PORT,
 * MARIADB_DATABASE, MARIADB_USER and MARIADB_PASSWORD (127.0.0.1, 3306, test, root, empty).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JpaTest {
    /**
     * Falls back to the default only when the variable is unset; an empty value is kept.
     */
    private fun env(name: String, default: String) = System.getenv(name) ?: default

    private val sessionFactory: SessionFactory = Configuration().apply {
        val url = "jdbc:mariadb://${env("MARIADB_HOST", "127.0.0.1")}:${env("MARIADB_PORT", "3306")}/${env("MARIADB_DATABASE", "test")}"
        setProperty("hibernate.connection.url", url)
        setProperty("hibernate.connection.username", env("MARIADB_USER", "root"))
        setProperty("hibernate.connection.password", env("MARIADB_PASSWORD", ""))
        setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB106Dialect")
        // create-drop builds the schema from the listed entities when the factory is built and
        // drops it when the factory closes, so each run starts with empty tables.
        setProperty("hibernate.hbm2ddl.auto", "create-drop")
        // The entities are registered by hand, and every entity reached through a relation has to
        // be among them for that relation to map.
        listOf(
            Ticker::class, Candle::class, Tick::class, User::class, Wallet::class, Balance::class,
            WalletShare::class, Rule::class, Order::class, OrderShare::class, OrderExecution::class
        ).forEach { addAnnotatedClass(it.java) }
    }.buildSessionFactory()

    // Times come back in the JVM's zone, at the column's precision.
    private val time = ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS)

    /**
     * A ticker with all its fields filled, including both timestamps, so equality after a reload
     * covers them.
     */
    private val ticker = Ticker(
        TickerId("BTCUSDT", Market.BINANCE_SPOT), 8, "BTC/USDT", TickerState.TRADING, "BTC", QuoteAsset.USDT, time, time
    )

    @AfterAll
    fun close() = sessionFactory.close()

    /**
     * Commits only when the block returns normally; any exception rolls back and is rethrown, and
     * use closes the session either way. Entities returned by the block are detached once it ends.
     */
    private fun <T> inTransaction(block: (Session) -> T): T = sessionFactory.openSession().use { session ->
        val transaction = session.beginTransaction()
        try {
            block(session).also { transaction.commit() }
        } catch (e: Exception) {
            transaction.rollback()
            throw e
        }
    }

    /**
     * Runs one parameterized statement on the session's JDBC connection inside the current
     * transaction; JDBC parameter positions start at 1, hence i + 1.
     */
    private fun sql(session: Session, statement: String, vararg values: Any?) = session.doWork { connection ->
        connection.prepareStatement(statement).use { prepared ->
            values.forEachIndexed { i, value -> prepared.setObject(i + 1, value) }
            prepared.executeUpdate()
        }
    }

    @Test
    fun `a ticker loads back equal`() {
        // merge rather than persist, because the ticker carries its own id and the other test may
        // already have stored it.
        inTransaction { it.merge(ticker) }
        // Read in a new session, so the comparison is against what the database returned.
        assertEquals(ticker, inTransaction { it.find(Ticker::class.java, ticker.id) })
    }

    @Test
    fun `an order row loads with its ticker, rule, amounts, shares and the executions written for it`() {
        // The same time as a JDBC Timestamp, for the raw inserts.
        val timestamp = Timestamp.from(time.toInstant())
        inTransaction { session ->
            session.merge(ticker)
            // Flushes the merged ticker first, so its row exists before the raw order insert
            // refers to it.
            session.flush()
            // Owner row with id 7, which the rule below points to.
            sql(
                session, "insert into `user` (id, email, password, created_at, updated_at) values (?, ?, ?, ?, ?)",
                7, "owner@rave.money", "hash", timestamp, timestamp
            )
            // Rule 3 is owned by user 7 and has empty JSON objects for its three conditions.
            sql(
                session,
                "insert into rule (id, owner_id, name, description, ticker_condition, open_position_condition, " +
                    "close_position_condition, version, market, quote_asset, candle_interval, created_at, updated_at) " +
                    "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                3, 7, "breakout", "", "{}", "{}", "{}", 1, "BINANCE_SPOT", "USDT", "MIN15", timestamp, timestamp
            )
            // order is a reserved word in SQL, hence the back quotes. Order 5 points at the ticker
            // through its symbol and market columns and at rule 3, with amounts at 8 decimals.
            sql(
                session,
                "insert into `order` (id, type, description, ticker_id_from_market, market, rule_id, state, created_at, " +
                    "base_asset_volume, quote_asset_volume, price) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                5, "OPEN_POSITION", null, "BTCUSDT", "BINANCE_SPOT", 3, "ORDERED", timestamp,
                BigDecimal("0.00012345"), BigDecimal("5.12345678"), BigDecimal("41502.09785338")
            )
            // Wallet 9, for the share row below.
            sql(session, "insert into wallet (id, market, created_at) values (?, ?, ?)", 9, "BINANCE_SPOT", timestamp)
            // Links order 5 to wallet 9 with half a share.
            sql(
                session, "insert into order_share (order_id, wallet_id, share, is_active, created_at, updated_at) values (?, ?, ?, ?, ?, ?)",
                5, 9, BigDecimal("0.5"), true, timestamp, timestamp
            )
        }

        // Loaded in its own transaction, so everything asserted below comes from the rows written
        // above.
        val order = inTransaction { it.find(Order::class.java, 5L) }

        assertEquals(ticker, order.ticker)
        assertEquals(3, order.rule.id)
        // The owner is reached through the rule, which checks the mapping of the rule's owner_id.
        assertEquals("owner@rave.money", order.rule.owner?.email)
        assertEquals(OrderType.OPEN_POSITION, order.type)
        assertEquals(OrderState.ORDERED, order.state)
        assertEquals(BigDecimal("0.00012345"), order.baseAssetVolume)
        assertEquals(BigDecimal("5.12345678"), order.quoteAssetVolume)
        assertEquals(BigDecimal("41502.09785338"), order.price)

        // Id 0 before persisting: a new order on the loaded order's ticker and rule, with its
        // quote volume left null.
        val closing = Order(
            0, OrderType.CLOSE_POSITION, null, order.ticker, order.rule, BigDecimal("0.0001"), null, BigDecimal("40000"),
            listOf(), listOf(), OrderState.ORDERED, time
        )
        inTransaction {
            // The execution refers to the order loaded in an earlier session.
            it.persist(OrderExecution(0, order, OrderExecution.State.DONE, BigDecimal("0.0001"), BigDecimal("4"), BigDecimal("40000"), time))
            it.persist(closing)
        }
        // closing.id is read after persist, so this expects the generated id to be set on the
        // object.
        assertEquals(3, inTransaction { it.find(Order::class.java, closing.id) }.rule.id)
        // A fresh load of order 5 returns the execution written since then, and values carry the
        // column scale of 8: 0.0001 reads back as 0.00010000 and the share 0.5 as 0.50000000.
        assertEquals(
            BigDecimal("0.00010000") to listOf(BigDecimal("0.50000000")),
            inTransaction { it.find(Order::class.java, 5L).let { loaded -> loaded.executedBaseAssetVolume to loaded.orderShares.map { it.share } } }
        )
    }

    @Test
    fun `a wallet loads with the balances written for it`() {
        // The id is left at its default and read back from wallet.id after persist.
        val wallet = Wallet(market = Market.UPBIT_SPOT, createdAt = time)
        inTransaction { it.persist(wallet) }
        // The balance is written in a later transaction than the wallet, so the wallet's balances
        // below have to come from the database.
        inTransaction { it.persist(Balance(0, wallet, "KRW", BigDecimal("1000"))) }

        // toList runs inside the transaction, so the collection is read while its session is still
        // open.
        val balances = inTransaction { it.find(Wallet::class.java, wallet.id).balances.toList() }
        // The volume comes back at the column's scale of 8.
        assertEquals(listOf("KRW" to BigDecimal("1000.00000000")), balances.map { it.asset to it.volume })
        // The loaded balance's wallet reference points back to the same wallet row.
        assertEquals(wallet.id, balances.single().wallet.id)
    }
}
