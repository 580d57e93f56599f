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
    private fun env(name: String, default: String) = System.getenv(name) ?: default

    private val sessionFactory: SessionFactory = Configuration().apply {
        val url = "jdbc:mariadb://${env("MARIADB_HOST", "127.0.0.1")}:${env("MARIADB_PORT", "3306")}/${env("MARIADB_DATABASE", "test")}"
        setProperty("hibernate.connection.url", url)
        setProperty("hibernate.connection.username", env("MARIADB_USER", "root"))
        setProperty("hibernate.connection.password", env("MARIADB_PASSWORD", ""))
        setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB106Dialect")
        setProperty("hibernate.hbm2ddl.auto", "create-drop")
        setProperty("hibernate.globally_quoted_identifiers", "true")
        setProperty("hibernate.globally_quoted_identifiers_skip_column_definitions", "true")
        listOf(
            Ticker::class, Candle::class, Tick::class, User::class, Wallet::class, Balance::class,
            WalletShare::class, Rule::class, Order::class, OrderShare::class, OrderExecution::class
        ).forEach { addAnnotatedClass(it.java) }
    }.buildSessionFactory()

    // Times come back in the JVM's zone, at the column's precision.
    private val time = ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS)

    private val ticker = Ticker(
        TickerId("BTCUSDT", Market.BINANCE_SPOT), 8, "BTC/USDT", TickerState.TRADING, "BTC", QuoteAsset.USDT, time, time
    )

    @AfterAll
    fun close() = sessionFactory.close()

    private fun <T> inTransaction(block: (Session) -> T): T = sessionFactory.openSession().use { session ->
        val transaction = session.beginTransaction()
        try {
            block(session).also { transaction.commit() }
        } catch (e: Exception) {
            transaction.rollback()
            throw e
        }
    }

    private fun sql(session: Session, statement: String, vararg values: Any?) = session.doWork { connection ->
        connection.prepareStatement(statement).use { prepared ->
            values.forEachIndexed { i, value -> prepared.setObject(i + 1, value) }
            prepared.executeUpdate()
        }
    }

    @Test
    fun `a ticker loads back equal`() {
        inTransaction { it.merge(ticker) }
        assertEquals(ticker, inTransaction { it.find(Ticker::class.java, ticker.id) })
    }

    @Test
    fun `an order row loads with its ticker, rule and amounts`() {
        val timestamp = Timestamp.from(time.toInstant())
        inTransaction { session ->
            session.merge(ticker)
            session.flush()
            sql(
                session, "insert into `user` (id, email, password, created_at, updated_at) values (?, ?, ?, ?, ?)",
                7, "owner@rave.money", "hash", timestamp, timestamp
            )
            sql(
                session,
                "insert into rule (id, owner_id, name, description, ticker_condition, open_position_condition, " +
                    "close_position_condition, version, market, quote_asset, candle_interval, created_at, updated_at) " +
                    "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                3, 7, "breakout", "", "{}", "{}", "{}", 1, "BINANCE_SPOT", "USDT", "MIN15", timestamp, timestamp
            )
            sql(
                session,
                "insert into `order` (id, type, description, ticker_id_from_market, market, rule_id, state, created_at, " +
                    "base_asset_volume, quote_asset_volume, price) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                5, "OPEN_POSITION", null, "BTCUSDT", "BINANCE_SPOT", 3, "ORDERED", timestamp,
                BigDecimal("0.00012345"), BigDecimal("5.12345678"), BigDecimal("41502.09785338")
            )
        }

        val order = inTransaction { it.find(Order::class.java, 5L) }

        assertEquals(ticker, order.ticker)
        assertEquals(3, order.rule.id)
        assertEquals("owner@rave.money", order.rule.owner?.email)
        assertEquals(OrderType.OPEN_POSITION, order.type)
        assertEquals(OrderState.ORDERED, order.state)
        assertEquals(BigDecimal("0.00012345"), order.baseAssetVolume)
        assertEquals(BigDecimal("5.12345678"), order.quoteAssetVolume)
        assertEquals(BigDecimal("41502.09785338"), order.price)
    }
}
