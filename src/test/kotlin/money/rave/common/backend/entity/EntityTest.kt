/*
 * Checks the amount arithmetic on orders and executions, and the equality rules of users, rules,
 * wallets and balances, all without a database. The two helpers build an order and a DONE
 * execution from optional decimal strings. Each test can therefore leave base volume, quote volume
 * or price null and see which one is derived. Orders link to executions and wallets link to
 * balances in both directions, so several tests fill a mutable list after building its owner.
 */
package money.rave.common.backend.entity

import java.math.BigDecimal
import java.time.ZonedDateTime
import money.rave.common.backend.InvalidParameterException
import money.rave.common.backend.date.UTC
import money.rave.common.backend.entity.order.Order
import money.rave.common.backend.entity.order.OrderExecution
import money.rave.common.backend.entity.rule.Rule
import money.rave.common.backend.entity.ticker.Ticker
import money.rave.common.backend.entity.ticker.TickerId
import money.rave.common.backend.entity.user.User
import money.rave.common.backend.entity.wallet.Balance
import money.rave.common.backend.entity.wallet.Wallet
import money.rave.common.backend.enumeration.Market
import money.rave.common.backend.enumeration.OrderState
import money.rave.common.backend.enumeration.OrderType
import money.rave.common.backend.enumeration.QuoteAsset
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class EntityTest {
    private val time = ZonedDateTime.of(2024, 1, 1, 0, 0, 0, 0, UTC)
    private val ticker = Ticker(TickerId("BTCUSDT", Market.BINANCE_SPOT))

    /**
     * Parses each given string to BigDecimal and passes null through, keeping the string's scale,
     * which the derived amounts are rounded to.
     */
    private fun order(base: String?, quote: String?, price: String?, executions: List<OrderExecution> = listOf()) = Order(
        1, OrderType.OPEN_POSITION, null, ticker, Rule(), base?.let(::BigDecimal), quote?.let(::BigDecimal),
        price?.let(::BigDecimal), listOf(), executions, OrderState.ORDERED, time
    )

    /**
     * Builds an execution already marked DONE for the given order.
     */
    private fun execution(order: Order, base: String?, quote: String?, price: String?) = OrderExecution(
        0, order, OrderExecution.State.DONE, base?.let(::BigDecimal), quote?.let(::BigDecimal), price?.let(::BigDecimal), time
    )

    @Test
    fun `an order derives the amount it lacks`() {
        // Base is derived as quote over price: 100 / 4 = 25.
        assertEquals(BigDecimal("25"), order(null, "100", "4").baseAssetVolume)
        // Quote is base times price: 25 * 4 = 100.
        assertEquals(BigDecimal("100"), order("25", null, "4").quoteAssetVolume)
        // Price is quote over base: 100 / 25 = 4.
        assertEquals(BigDecimal("4"), order("25", "100", null).price)
        // 100 / 3 does not end: rounded to the quote's scale.
        assertEquals(BigDecimal("33.33333333"), order("3", "100.00000000", null).price)
        // A base derived as quote over price also ends at the quote's scale of 8.
        assertEquals(BigDecimal("33.33333333"), order(null, "100.00000000", "3").baseAssetVolume)
        // With neither volume given there is nothing to derive from, and reading the base throws.
        assertThrows<Exception> { order(null, null, "4").baseAssetVolume }
    }

    @Test
    fun `an order totals its executions`() {
        // With no executions the totals are null, not zero.
        assertNull(order("30", null, "5").executedBaseAssetVolume)
        assertNull(order("30", null, "5").executedQuoteAssetVolume)
        assertNull(order("30", null, "5").executedAveragePrice)

        // The list is filled after the order is built, since each execution needs the order and
        // the order holds the list.
        val executions = mutableListOf<OrderExecution>()
        val order = order("30", null, "5", executions)
        // Price is derived as 60 / 20 = 3.
        executions += execution(order, "20", "60", null)
        // Base is derived as 90 / 9 = 10.
        executions += execution(order, null, "90", "9")
        // Quote is derived as 1 * 3 = 3, so the totals below are 20 + 10 + 1 = 31 and 60 + 90 + 3
        // = 153.
        executions += execution(order, "1", null, "3")

        assertEquals(BigDecimal("31"), order.executedBaseAssetVolume)
        assertEquals(BigDecimal("153"), order.executedQuoteAssetVolume)
        // 153 / 31, rounded to the quote's scale.
        assertEquals(BigDecimal("5"), order.executedAveragePrice)
        assertEquals(BigDecimal("3"), executions[0].price)
        assertEquals(BigDecimal("10"), executions[1].baseAssetVolume)
        assertEquals(BigDecimal("3"), executions[2].quoteAssetVolume)
        // 10.00 / 3 is rounded to the quote's scale of 2, giving 3.33.
        assertEquals(BigDecimal("3.33"), execution(order, null, "10.00", "3").baseAssetVolume)
    }

    @Test
    fun `a rule takes only a quote asset that its market lists`() {
        // UPBIT_SPOT does not list USDT, so the constructor itself throws.
        assertThrows<InvalidParameterException> { Rule(market = Market.UPBIT_SPOT, quoteAsset = QuoteAsset.USDT) }
        assertEquals(QuoteAsset.KRW, Rule(market = Market.UPBIT_SPOT, quoteAsset = QuoteAsset.KRW).quoteAsset)
        assertEquals(QuoteAsset.USDT, Rule(market = Market.BINANCE_FUTURE, quoteAsset = QuoteAsset.USDT).quoteAsset)
    }

    @Test
    fun `users and rules compare their wallet contents`() {
        // Only the second wallet's id varies, which lets a test change a single element.
        fun wallets(id: Int) = mutableListOf(Wallet(1, Market.BINANCE_SPOT, createdAt = time), Wallet(id, Market.UPBIT_SPOT, createdAt = time))
        fun user(wallets: List<Wallet>, email: String = "a@rave.money") = User(1, email, "hash", wallets, time, time)

        // A mutable list and its read-only copy holding equal wallets give equal users with equal
        // hashes.
        assertEquals(user(wallets(2)), user(wallets(2).toList()))
        assertEquals(user(wallets(2)).hashCode(), user(wallets(2).toList()).hashCode())
        assertNotEquals(user(wallets(2)), user(wallets(3)))
        // Wallet order matters: the reversed contents are unequal.
        assertNotEquals(user(wallets(2)), user(wallets(2).reversed()))
        assertNotEquals(user(wallets(2)), user(wallets(2), "b@rave.money"))

        assertEquals(Rule(1, wallets = wallets(2)), Rule(1, wallets = wallets(2).toList()))
        // Rules with different wallets still share a hash code here, while the next line shows
        // that equality tells them apart.
        assertEquals(Rule(1, wallets = wallets(2)).hashCode(), Rule(1, wallets = wallets(3)).hashCode())
        assertNotEquals(Rule(1, wallets = wallets(2)), Rule(1, wallets = wallets(3)))
        // The rule id takes part in equality.
        assertNotEquals(Rule(1, wallets = wallets(2)), Rule(2, wallets = wallets(2)))
        // A rule is not equal to a user, even when both hold the same wallets.
        assertNotEquals(Rule(1, wallets = wallets(2)) as Any, user(wallets(2)) as Any)

        // A balance links back to its wallet, which holds it.
        fun funded(volume: String) = mutableListOf<Balance>().let { balances ->
            Wallet(1, Market.UPBIT_SPOT, balances, time).also { balances += Balance(1, it, "KRW", BigDecimal(volume)) }
        }
        // Each balance refers back to its wallet, so equality, hashing and toString must terminate
        // despite the cycle.
        assertEquals(user(listOf(funded("5"))), user(listOf(funded("5"))))
        assertEquals(user(listOf(funded("5"))).hashCode(), user(listOf(funded("5"))).hashCode())
        // A different balance volume makes the users unequal, so wallet equality reaches into the
        // balances.
        assertNotEquals(user(listOf(funded("5"))), user(listOf(funded("6"))))
        // toString still shows the balance's asset.
        assertTrue("KRW" in funded("5").toString())
    }
}
