/*
 * Integration tests drive a live StringRedis client through raw commands, channel and pattern
 * publish/subscribe, and a RedisQueue of Tick values. Every test runs inside withRedis, which
 * connects first and, in its finally block, deletes the test keys and closes the client even when
 * an assertion throws. All keys and channels share a random prefix, so runs against the same
 * server do not see each other's data.
 */
package money.rave.common.backend.redis.lettuce

import java.math.BigDecimal
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import money.rave.common.backend.entity.candle.Tick
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Runs against the Redis at REDIS_HOST and REDIS_PORT, 127.0.0.1:6379 by default.
 */
class StringRedisTest {
    /**
     * The UUID is drawn once per class instance, and JUnit's default lifecycle creates a new
     * instance for each test method.
     */
    private val prefix = "common-backend-test:${UUID.randomUUID()}"

    private fun withRedis(block: suspend (StringRedis) -> Unit) = runBlocking {
        val redis = StringRedis(
            System.getenv("REDIS_HOST") ?: "127.0.0.1",
            System.getenv("REDIS_PORT")?.toInt() ?: 6379,
            System.getenv("REDIS_USERNAME") ?: "default",
            System.getenv("REDIS_PASSWORD") ?: "password",
            0
        )
        redis.connect()
        try {
            block(redis)
        } finally {
            // Only the key and the queue are deleted, because Redis pub/sub channels store no
            // data.
            redis.execute { del("$prefix:key", "$prefix:queue") }
            redis.close()
        }
    }

    @Test
    fun `execute runs a command`() = withRedis { redis ->
        redis.execute { set("$prefix:key", "value") }
        assertEquals("value", redis.execute { get("$prefix:key") })
    }

    @Test
    fun `a published message reaches every subscriber until it unsubscribes`() = withRedis { redis ->
        val first = redis.subscribe("$prefix:channel")
        val second = redis.subscribe("$prefix:channel")

        redis.publish("$prefix:channel", "hello")

        withTimeout(5000) {
            assertEquals("hello", first.receive())
            // Leaving while the message is still on its way to the other receiver loses nothing.
            redis.unsubscribe("$prefix:channel", first)
            assertEquals("hello", second.receive())
        }

        redis.publish("$prefix:channel", "again")
        assertEquals("again", withTimeout(5000) { second.receive() })
        // A null from withTimeoutOrNull after 500 ms shows that the unsubscribed receiver got no
        // further message.
        assertNull(withTimeoutOrNull(500) { first.receive() })
    }

    @Test
    fun `a pattern subscriber receives messages of matching channels after another leaves`() = withRedis { redis ->
        val receiver = redis.psubscribe("$prefix:*")
        val leaving = redis.psubscribe("$prefix:*")
        // Because this subscriber leaves before the publish, the test checks that a shared pattern
        // still delivers to the subscriber that remains.
        redis.punsubscribe("$prefix:*", leaving)

        redis.publish("$prefix:prices", "tick")

        assertEquals("tick", withTimeout(5000) { receiver.receive() })
        redis.punsubscribe("$prefix:*", receiver)
    }

    @Test
    fun `the queue pops in the order it was pushed`() = withRedis { redis ->
        val queue = RedisQueue(redis, "$prefix:queue", Tick::class.java)
        val time = ZonedDateTime.of(2024, 1, 2, 3, 4, 5, 0, ZoneId.of("Asia/Seoul"))
        // The popped Ticks must equal these values after their round trip through Redis, including
        // the eight-decimal scale and the zone.
        val first = Tick(1, null, BigDecimal("1.50000000"), time, time)
        val second = Tick(2, null, BigDecimal("2.50000000"), time.plusSeconds(1), time)

        assertTrue(queue.isEmpty())
        queue.push(first)
        queue.push(second)
        assertFalse(queue.isEmpty())
        assertEquals(first, queue.pop())
        assertEquals(second, queue.pop())
        assertTrue(queue.isEmpty())
        // Popping an empty queue is expected to throw a NullPointerException rather than return
        // null.
        assertTrue(runCatching { queue.pop() }.exceptionOrNull() is NullPointerException)
    }
}
